package br.com.ralvalio.connectemm.interceptor;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import br.com.ralvalio.connectemm.business.implementation.UserModelBusinessImpl;
import br.com.ralvalio.connectemm.data.implementation.UserModelRequesterImpl;
import br.com.ralvalio.connectemm.model.AuthTokenModel;
import br.com.ralvalio.connectemm.model.UserModel;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the bearer token to every backend request. An expired token, or an unexpired one the
 * backend answers 401 to, is renewed with the refresh token, or, when that is refused, by a new
 * login with the credentials the backend issued at provisioning; after a 401 the request is
 * repeated once.
 */
public class TokenAutenticator implements Interceptor {

    private static final String TAG = "#EMM TokenAutenticator";
    private static final String GRANT_TYPE_PASSWORD = "password";
    private static final String GRANT_TYPE_REFRESH_TOKEN = "refresh_token";
    private static final String CLIENT = "connectemm-app";

    private final Context mContext;

    public TokenAutenticator(Context context) {
        mContext = context;
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        if (ConnectEMMUtil.tokenExpired(mContext)) {
            renewToken(null);
        }
        String token = SharedPreferencesUtil.getAuthTokenModel(mContext).getAccessToken();
        Response response = chain.proceed(withToken(chain.request(), token));
        if (response.code() == 401 && !ConnectEMMUtil.tokenExpired(mContext)) {
            response.close();
            renewToken(token);
            response = chain.proceed(withToken(chain.request(), SharedPreferencesUtil.getAuthTokenModel(mContext).getAccessToken()));
        }
        return response;
    }

    private static Request withToken(Request request, String token) {
        return request.newBuilder().header("Authorization", "Bearer " + token).build();
    }

    /**
     * Locked on the class, since each client has its own instance, and checked again inside, so
     * concurrent requests renew the token once: an expired one (refused == null), or the refused
     * one unless another request has replaced it already.
     */
    private void renewToken(String refused) throws IOException {
        synchronized (TokenAutenticator.class) {
            if (refused == null ? !ConnectEMMUtil.tokenExpired(mContext)
                    : !refused.equals(SharedPreferencesUtil.getAuthTokenModel(mContext).getAccessToken())) return;

            UserModelBusinessImpl business = new UserModelBusinessImpl(mContext, new UserModelRequesterImpl(mContext));
            UserModel user = new UserModel();
            user.setUsername(SharedPreferencesUtil.getLogin(mContext));
            user.setPassword(SharedPreferencesUtil.getPassword(mContext));
            user.setClient(CLIENT);

            retrofit2.Response<AuthTokenModel> response = null;
            String refreshToken = SharedPreferencesUtil.getAuthTokenModel(mContext).getRefreshToken();
            if (!refreshToken.isEmpty()) {
                user.setGrantType(GRANT_TYPE_REFRESH_TOKEN);
                response = business.getNewAcessToken(mContext, refreshToken, user).execute();
            }
            if (response == null || !response.isSuccessful()) {
                user.setGrantType(GRANT_TYPE_PASSWORD);
                response = business.login(mContext, user).execute();
            }

            if (response.isSuccessful()) {
                SharedPreferencesUtil.saveAuthTokenModel(mContext, response.body());
            } else {
                Log.e(TAG, "renewToken: " + response.code());
            }
        }
    }
}
