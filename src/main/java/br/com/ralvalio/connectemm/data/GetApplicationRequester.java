/*
 * Retrofit interface that downloads an application package chosen by packageName from application,
 * with metadata as a query parameter.
 */
package br.com.ralvalio.connectemm.data;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

public interface GetApplicationRequester {

    @Streaming
    @GET("application")
    Call<ResponseBody> getApplication(@Query("metadata") String metadata, @Query("packageName") String  packageName);
}
