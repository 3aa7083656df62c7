/*
 * Validates an enrollment password with the server and receives the matching AndroidConfigModel
 * through ConnectEMMAPI.
 */
package br.com.ralvalio.connectemm.data.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.data.PinModelRequester;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMAPI;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMConfig;
import br.com.ralvalio.connectemm.model.AndroidConfigModel;

import io.reactivex.Observable;

public class PinModelRequestImpl extends BaseRequester implements PinModelRequester {

    public PinModelRequestImpl(Context context) {
        super(context);
    }

    /**
     * Built with the flag false; the AndroidConfigModel is emitted directly, so an error status
     * arrives through onError rather than as a value.
     */
    @Override
    public Observable<AndroidConfigModel> validPin(String enrollmentPassword) {

        return ConnectEMMConfig.createRetrofit(getContext(),false)
                .create(ConnectEMMAPI.class)
                .validPin(enrollmentPassword);
    }
}
