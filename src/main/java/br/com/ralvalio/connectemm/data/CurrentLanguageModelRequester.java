/*
 * Retrofit interface that posts the current language, carried in the metadata query parameter, to
 * language.
 */
package br.com.ralvalio.connectemm.data;

import io.reactivex.Observable;

import retrofit2.http.POST;
import retrofit2.http.Query;

public interface CurrentLanguageModelRequester {

    @POST("language")
    Observable<Void> sendCurrentLanguage(@Query("metadata") String metadata);
}
