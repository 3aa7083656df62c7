/*
 * Retrofit interface that posts the given metadata map, as the metadata query parameter, to
 * installedapp.
 */
package br.com.ralvalio.connectemm.data;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApplicationVersionModelRequester {

    @POST("installedapp")
    Observable<Void> sendApplicationVersion(@Query("metadata") Map<String, String> metadataMap);
}
