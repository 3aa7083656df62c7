package br.com.ralvalio.connectemm.data.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.BuildConfig;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMAPI;
import br.com.ralvalio.connectemm.model.EnvironmentConfig;

import io.reactivex.Observable;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Asks the mobile config provider for the environment of a company PIN. It has its own base URL
 * and no token, since the environment it returns is what the other clients are built on.
 */
public class MobileConfigProviderRequestImpl extends BaseRequester {

    public MobileConfigProviderRequestImpl(Context context) {
        super(context);
    }

    public Observable<EnvironmentConfig> provideEnvironment(String pin) {
        return new Retrofit.Builder()
                .baseUrl(BuildConfig.MOBILE_CONFIG_PROVIDER_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ConnectEMMAPI.class)
                .provideEnvironment(pin);
    }
}
