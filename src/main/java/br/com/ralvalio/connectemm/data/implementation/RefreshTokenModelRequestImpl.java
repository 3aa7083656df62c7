/*
 * Sends a RefreshTokenModel to the server through ConnectEMMAPI and returns an Observable of a
 * bodyless Retrofit Response.
 */
package br.com.ralvalio.connectemm.data.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.data.RefreshTokenModelRequester;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMAPI;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMConfig;
import br.com.ralvalio.connectemm.model.RefreshTokenModel;

import io.reactivex.Observable;

import retrofit2.Response;

public class RefreshTokenModelRequestImpl extends BaseRequester implements RefreshTokenModelRequester {

    public RefreshTokenModelRequestImpl(Context context) {
        super(context);
    }

    /**
     * Built with the flag false, as are the pin, provision and not-work-profile requesters; the
     * Response wrapper lets the subscriber check the status code since no body is expected.
     */
    @Override
    public Observable<Response<Void>> refreshToken(RefreshTokenModel updateTokenToServer) {

        return ConnectEMMConfig.createRetrofit(getContext(),false)
                .create(ConnectEMMAPI.class)
                .refreshToken(updateTokenToServer);
    }

}
