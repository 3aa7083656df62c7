/*
 * Contract for logging in and for obtaining a new access token; both take a Context and return a
 * Retrofit Call that yields an AuthTokenModel.
 */
package br.com.ralvalio.connectemm.business;

import android.content.Context;

import br.com.ralvalio.connectemm.model.AuthTokenModel;
import br.com.ralvalio.connectemm.model.UserModel;

import retrofit2.Call;

public interface UserModelBusiness {
    Call<AuthTokenModel> login(Context context, UserModel model);
    Call<AuthTokenModel> getNewAcessToken(Context context,String deviceId, UserModel model);
}
