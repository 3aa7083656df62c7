/*
 * Asks the server to synchronize the device under a new id and returns the raw response body as an
 * Observable.
 */
package br.com.ralvalio.connectemm.data.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.data.SyncModelRequester;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMAPI;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMConfig;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

public class SyncModelRequestImpl extends BaseRequester implements SyncModelRequester {

    public SyncModelRequestImpl(Context context) {
        super(context);
    }

    /**
     * The ResponseBody is emitted unparsed, so the subscriber must read and close it; an error
     * status arrives through onError.
     */
    @Override
    public Observable<ResponseBody> syncDevice(String newId) {
        return ConnectEMMConfig.createRetrofit(getContext(),true)
                .create(ConnectEMMAPI.class)
                .syncDevice(newId);
    }

}
