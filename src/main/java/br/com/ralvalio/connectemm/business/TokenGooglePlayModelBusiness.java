/*
 * Contract that turns a device identification into a Google Play token model, emitted through an
 * RxJava Observable.
 */
package br.com.ralvalio.connectemm.business;

import br.com.ralvalio.connectemm.model.DeviceIdentification;
import br.com.ralvalio.connectemm.model.GooglePlayTokenModel;

import io.reactivex.Observable;

public interface TokenGooglePlayModelBusiness {
    Observable<GooglePlayTokenModel> generateAuthenticationToken(DeviceIdentification device);
}
