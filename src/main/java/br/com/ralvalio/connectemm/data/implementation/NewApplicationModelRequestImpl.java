/*
 * Reports newly installed applications for a device to the server, sending a list of
 * InstalledApplicationDTO objects through ConnectEMMAPI.
 */
package br.com.ralvalio.connectemm.data.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.data.NewApplicationModelRequester;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMAPI;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMConfig;
import br.com.ralvalio.connectemm.model.InstalledApplicationDTO;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class NewApplicationModelRequestImpl extends BaseRequester implements NewApplicationModelRequester {

    public NewApplicationModelRequestImpl(Context context) {
        super(context);
    }

    /**
     * Unlike most requesters here, the Response carries a ResponseBody, so a subscriber can read
     * whatever the server returns and should close that body afterwards; the client uses the flag
     * true.
     */
    @Override
    public Observable<Response<ResponseBody>> addApplication(String deviceId, List<InstalledApplicationDTO> applications) {
        return ConnectEMMConfig.createRetrofit(getContext(),true)
                .create(ConnectEMMAPI.class)
                .addApplication(deviceId, applications);
    }

}
