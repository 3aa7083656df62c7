/*
 * Retrofit interface that posts the device identification to gptoken and emits the token model
 * parsed from the JSON reply.
 */
package br.com.ralvalio.connectemm.data;

import br.com.ralvalio.connectemm.model.DeviceIdentification;
import br.com.ralvalio.connectemm.model.GooglePlayTokenModel;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface TokenGooglePlayModelRequester {

    @POST("gptoken")
    Observable<GooglePlayTokenModel> generateAuthenticationToken(@Body DeviceIdentification deviceIdentification);
}
