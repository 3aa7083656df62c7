/*
 * Requests a Google Play authentication token from the server, sending the device identification
 * through ConnectEMMAPI.
 */
package br.com.ralvalio.connectemm.data.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.data.TokenGooglePlayModelRequester;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMAPI;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMConfig;
import br.com.ralvalio.connectemm.model.DeviceIdentification;
import br.com.ralvalio.connectemm.model.GooglePlayTokenModel;

import io.reactivex.Observable;

public class TokenGooglePlayModelRequestImpl extends BaseRequester implements TokenGooglePlayModelRequester {

    public TokenGooglePlayModelRequestImpl(Context context) {
        super(context);
    }

    /**
     * The GooglePlayTokenModel is emitted directly, so HTTP errors reach onError; the client uses
     * the flag true, and each call creates a fresh API proxy.
     */
    @Override
    public Observable<GooglePlayTokenModel> generateAuthenticationToken(DeviceIdentification deviceIdentification) {
        return ConnectEMMConfig.createRetrofit(getContext(),true)
                .create(ConnectEMMAPI.class)
                .generateAuthenticationToken(deviceIdentification);
    }

}
