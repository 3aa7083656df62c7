/*
 * Reports the device's current language string to the server through ConnectEMMAPI.
 */
package br.com.ralvalio.connectemm.data.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.data.CurrentLanguageModelRequester;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMAPI;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMConfig;

import io.reactivex.Observable;

public class CurrentLanguageModelRequestImpl extends BaseRequester implements CurrentLanguageModelRequester {

    public CurrentLanguageModelRequestImpl(Context context) {
        super(context);
    }

    /**
     * This returns a bare Observable rather than a Response-wrapped one, so Retrofit reports a
     * non-2xx status through onError instead of emitting it as a value; the client uses the flag
     * true.
     */
    @Override
    public Observable<Void> sendCurrentLanguage(String currentLanguage) {

        return ConnectEMMConfig.createRetrofit(getContext(),true)
                .create(ConnectEMMAPI.class)
                .sendCurrentLanguage(currentLanguage);
    }

}
