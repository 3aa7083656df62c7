/*
 * Notifies the server that the device is running or leaving kiosk mode, building one unstarted
 * Retrofit Call per notification from the same id and deviceId pair.
 */
package br.com.ralvalio.connectemm.data.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.data.KioskModeStatusModelRequester;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMAPI;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMConfig;

import retrofit2.Call;

public class KioskModeStatusModelRequestImpl extends BaseRequester implements KioskModeStatusModelRequester {

    public KioskModeStatusModelRequestImpl(Context context) {
        super(context);
    }

    /**
     * Returns an unexecuted Call for the running notice; the caller chooses whether to execute it
     * synchronously or enqueue it.
     */
    @Override
    public Call<Void> runningKioskMode(String id, String deviceId) {
        return ConnectEMMConfig.createRetrofit(getContext(),true)
                .create(ConnectEMMAPI.class)
                .runningKioskMode(id,deviceId);
    }
    /**
     * Built the same way as runningKioskMode but aimed at the leave endpoint; a Call can run only
     * once, so retries need clone().
     */
    @Override
    public Call<Void> leaveKioskMode(String id, String deviceId) {
        return ConnectEMMConfig.createRetrofit(getContext(),true)
                .create(ConnectEMMAPI.class)
                .leaveKioskMode(id,deviceId);
    }
}
