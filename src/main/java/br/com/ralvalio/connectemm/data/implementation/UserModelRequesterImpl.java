/*
 * Performs user login and access-token renewal against the server, both through a client from
 * ConnectEMMConfig.createRetrofitForLogin rather than createRetrofit. Each method returns an
 * unstarted Call of AuthTokenModel for the caller to execute or enqueue.
 */
package br.com.ralvalio.connectemm.data.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.data.UserModelRequester;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMAPI;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMConfig;
import br.com.ralvalio.connectemm.model.AuthTokenModel;
import br.com.ralvalio.connectemm.model.UserModel;

import retrofit2.Call;

public class UserModelRequesterImpl extends BaseRequester implements UserModelRequester {

    public UserModelRequesterImpl(Context context) {
        super(context);
    }

    /**
     * Builds the client from the Context stored by BaseRequester and sends the username, password,
     * grant type and client taken from the user model.
     */
    @Override
    public Call<AuthTokenModel> login(Context mContext, UserModel user) {

        ConnectEMMAPI api = ConnectEMMConfig.createRetrofitForLogin(getContext())
                .create(ConnectEMMAPI.class);

        return api.login(user.getUsername(),
                user.getPassword(),
                user.getGrantType(),
                user.getClient());

    }

    /**
     * Builds the client from the mContext argument and sends the refresh token with the grant type
     * and client from globalSettings; no username or password is sent.
     */
    @Override
    public Call<AuthTokenModel> getNewAcessToken(Context mContext, String refreshToken, UserModel globalSettings) {

        ConnectEMMAPI api = ConnectEMMConfig.createRetrofitForLogin(mContext)
                .create(ConnectEMMAPI.class);

        return api.getNewAcessToken(refreshToken, globalSettings.getGrantType(), globalSettings.getClient()
        );

    }


}
