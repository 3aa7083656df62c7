/*
 * Retrofit interface that posts a locations model as a JSON body to location, with the status
 * available through the returned Response.
 */
package br.com.ralvalio.connectemm.data;

import br.com.ralvalio.connectemm.model.LocationsModel;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface LocationsModelRequester {

    @POST("location")
    Observable<Response<Void>> updateLocation(@Body LocationsModel locationsModel);
}
