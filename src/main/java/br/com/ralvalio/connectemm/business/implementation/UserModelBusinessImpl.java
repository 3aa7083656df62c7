/*
 * Handles login and access-token renewal by forwarding to the user requester. It passes the
 * caller's Context rather than the one stored in the base class.
 */
package br.com.ralvalio.connectemm.business.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.business.UserModelBusiness;
import br.com.ralvalio.connectemm.data.UserModelRequester;
import br.com.ralvalio.connectemm.model.AuthTokenModel;
import br.com.ralvalio.connectemm.model.UserModel;

import retrofit2.Call;

public class UserModelBusinessImpl extends BaseBusinessImpl implements UserModelBusiness {
    private final UserModelRequester mRequester;

    public UserModelBusinessImpl(Context context, UserModelRequester requester) {
        super(context);
        this.mRequester = requester;
    }

    /**
     * Returns the requester's Call; the caller executes or enqueues it to get the token model.
     */
    @Override
    public Call<AuthTokenModel> login(Context context, UserModel model) {
        return mRequester.login(context, model);
    }

    /**
     * The interface names the second argument deviceId, while this override names it refreshToken;
     * the value goes to the requester unchanged.
     */
    @Override
    public Call<AuthTokenModel> getNewAcessToken(Context context, String refreshToken, UserModel model) {
        return mRequester.getNewAcessToken(context, refreshToken, model );
    }
}
