/*
 * Reports applications removed from a device, sending a list of DeletedApplicationDTO objects for
 * the given device id through ConnectEMMAPI.
 */
package br.com.ralvalio.connectemm.data.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.data.RemoveApplicationModelRequester;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMAPI;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMConfig;
import br.com.ralvalio.connectemm.model.DeletedApplicationDTO;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Response;

public class RemoveApplicationModelRequestImpl extends BaseRequester implements RemoveApplicationModelRequester {

    public RemoveApplicationModelRequestImpl(Context context) {
        super(context);
    }

    /**
     * Mirrors addApplication in NewApplicationModelRequestImpl but expects no response body and
     * returns Response of Void; the client uses the flag true and is rebuilt on each call.
     */
    @Override
    public Observable<Response<Void>> removeApplication(String deviceId, List<DeletedApplicationDTO> applications) {
        return ConnectEMMConfig.createRetrofit(getContext(),true)
                .create(ConnectEMMAPI.class)
                .removeApplication(deviceId, applications);
    }

}
