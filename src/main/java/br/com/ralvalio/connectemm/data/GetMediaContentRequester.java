/*
 * Retrofit interface that downloads one media item, chosen by idmediacontent, from mediacontent,
 * with metadata as a query parameter.
 */
package br.com.ralvalio.connectemm.data;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

public interface GetMediaContentRequester {

    @Streaming
    @GET("mediacontent")
    Call<ResponseBody> getMediaContent(@Query("metadata") String metadata, @Query("idmediacontent") String idMediaContent);
}
