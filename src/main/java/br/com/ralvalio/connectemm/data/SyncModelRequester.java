/*
 * Retrofit interface that reads sync data from sync, with metadata as a query parameter, and emits
 * the raw response body unparsed.
 */
package br.com.ralvalio.connectemm.data;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SyncModelRequester {

    @GET("sync")
    Observable<ResponseBody> syncDevice(@Query("metadata") String metadata);
}
