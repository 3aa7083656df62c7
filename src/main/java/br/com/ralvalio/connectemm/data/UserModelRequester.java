/*
 * Retrofit interface for authentication calls that return plain Call objects, so callers choose
 * between execute and enqueue.
 */
package br.com.ralvalio.connectemm.data;

import android.content.Context;

import br.com.ralvalio.connectemm.model.AuthTokenModel;
import br.com.ralvalio.connectemm.model.UserModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Tag;

public interface UserModelRequester {

    @POST("token")
    Call<AuthTokenModel> login(@Tag Context context, @Body UserModel userModel);

    /**
     * Sends the refresh token as a query parameter alongside the user body, reusing the same tag
     * mechanism.
     */
    @POST("refresh")
    Call<AuthTokenModel> getNewAcessToken(@Tag Context context, @Query("refreshToken") String refreshToken, @Body UserModel userModel);
}
