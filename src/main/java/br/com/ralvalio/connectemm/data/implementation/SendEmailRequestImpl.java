/*
 * Sends a device's stored DebugItem records to the server through ConnectEMMAPI and returns an
 * Observable of a bodyless Retrofit Response.
 */
package br.com.ralvalio.connectemm.data.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.data.SendEmailRequester;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMAPI;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMConfig;
import br.com.ralvalio.connectemm.model.roomModels.DebugItem;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Response;

public class SendEmailRequestImpl extends BaseRequester implements SendEmailRequester {

    public SendEmailRequestImpl(Context context) {
        super(context);
    }

    /**
     * The DebugItem list and device id are passed to the API method as given; the client uses the
     * flag true, and the subscriber checks the status code for success.
     */
    @Override
    public Observable<Response<Void>> sendEmail(String deviceId, List<DebugItem> debugItems) {
        return ConnectEMMConfig.createRetrofit(getContext(),true)
                .create(ConnectEMMAPI.class)
                .sendEmail(deviceId, debugItems);
    }


}
