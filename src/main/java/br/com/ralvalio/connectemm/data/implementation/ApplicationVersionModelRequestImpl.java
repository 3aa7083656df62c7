/*
 * Sends a map of application version fields to the server through ConnectEMMAPI, using the Context
 * kept by BaseRequester to build the Retrofit client.
 */
package br.com.ralvalio.connectemm.data.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.data.ApplicationVersionModelRequester;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMAPI;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMConfig;

import io.reactivex.Observable;

import java.util.Map;

public class ApplicationVersionModelRequestImpl extends BaseRequester implements ApplicationVersionModelRequester {

    public ApplicationVersionModelRequestImpl(Context context) {
        super(context);
    }

    /**
     * Each call gets a Retrofit instance from ConnectEMMConfig with the flag true and creates the
     * API proxy again; the map is passed on unchanged.
     */
    @Override
    public Observable<Void> sendApplicationVersion(Map<String, String> applicationVersionModelMap) {
        return ConnectEMMConfig.createRetrofit(getContext(),true)
                .create(ConnectEMMAPI.class)
                .sendApplicationVersion(applicationVersionModelMap);
    }

}
