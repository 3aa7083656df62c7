package br.com.ralvalio.connectemm.data.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.data.configuration.ConnectEMMAPI;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMConfig;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Tells the backend that the screen lock changed and whether an unlock credential is now set.
 */
public class PasswordChangedRequesterImpl extends BaseRequester {

    public PasswordChangedRequesterImpl(Context context) {
        super(context);
    }

    public Call<ResponseBody> sendPasswordChanged(String metadata, Boolean hasCredential) {
        return ConnectEMMConfig.createRetrofit(getContext(), true)
                .create(ConnectEMMAPI.class)
                .sendPasswordChanged(metadata, hasCredential);
    }
}
