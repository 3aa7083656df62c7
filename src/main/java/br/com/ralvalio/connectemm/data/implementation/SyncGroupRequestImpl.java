/*
 * Asks the server to synchronize by group code and returns the raw response body as an Observable.
 */
package br.com.ralvalio.connectemm.data.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.data.SyncGroupRequester;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMAPI;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMConfig;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

public class SyncGroupRequestImpl extends BaseRequester implements SyncGroupRequester {

    public SyncGroupRequestImpl(Context context) {
        super(context);
    }

    /**
     * The ResponseBody is emitted unparsed, so the subscriber must read and close it; an error
     * status arrives through onError.
     */
    @Override
    public Observable<ResponseBody> syncGroup(String groupCode) {
        return ConnectEMMConfig.createRetrofit(getContext(),true)
                .create(ConnectEMMAPI.class)
                .syncGroup(groupCode);
    }

}
