/*
 * Generates a Google Play authentication token by passing the device identification to its
 * requester. It returns the requester's Observable of token model unchanged.
 */
package br.com.ralvalio.connectemm.business.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.business.TokenGooglePlayModelBusiness;
import br.com.ralvalio.connectemm.data.TokenGooglePlayModelRequester;
import br.com.ralvalio.connectemm.model.DeviceIdentification;
import br.com.ralvalio.connectemm.model.GooglePlayTokenModel;

import io.reactivex.Observable;

public class TokenGooglePlayModelBusinessImpl extends BaseBusinessImpl implements TokenGooglePlayModelBusiness {

    private final TokenGooglePlayModelRequester mRequester;

    public TokenGooglePlayModelBusinessImpl(Context context, TokenGooglePlayModelRequester requester) {
        super(context);
        this.mRequester = requester;
    }

    /**
     * The Context stored in the base class is not used on this path; only the device
     * identification is forwarded.
     */
    @Override
    public Observable<GooglePlayTokenModel> generateAuthenticationToken(DeviceIdentification device) {
        return this.mRequester.generateAuthenticationToken(device);
    }
}
