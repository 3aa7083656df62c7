/*
 * Retrofit interface that validates a PIN through pin, passing metadata as a query parameter and
 * emitting the parsed config model.
 */
package br.com.ralvalio.connectemm.data;

import br.com.ralvalio.connectemm.model.AndroidConfigModel;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface PinModelRequester {

    @GET("pin")
    Observable<AndroidConfigModel> validPin(@Query("metadata") String metadata);
}
