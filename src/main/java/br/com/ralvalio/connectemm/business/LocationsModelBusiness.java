/*
 * Contract for sending a location update and emitting the Retrofit Response, which has no body, so
 * callers can check its status.
 */
package br.com.ralvalio.connectemm.business;

import br.com.ralvalio.connectemm.model.LocationsModel;

import io.reactivex.Observable;

import retrofit2.Response;

public interface LocationsModelBusiness {
    Observable<Response<Void>> updateLocation(LocationsModel location);
}
