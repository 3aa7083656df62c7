/*
 * Retrofit interface that reads group data from group, with metadata as a query parameter, and
 * emits the raw response body unparsed.
 */
package br.com.ralvalio.connectemm.data;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SyncGroupRequester {

    @GET("group")
    Observable<ResponseBody> syncGroup(@Query("metadata") String metadata);
}
