/*
 * Sends a ProvisionModel to the server and receives an updated ProvisionModel back through
 * ConnectEMMAPI.
 */
package br.com.ralvalio.connectemm.data.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.data.ProvisionModelRequester;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMAPI;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMConfig;
import br.com.ralvalio.connectemm.model.ProvisionModel;

import io.reactivex.Observable;

public class ProvisionModelRequestImpl extends BaseRequester implements ProvisionModelRequester {

    public ProvisionModelRequestImpl(Context context) {
        super(context);
    }

    /**
     * Uses the flag false; the emitted model is a new object parsed from the response, not the
     * argument, so callers should keep the emitted value.
     */
    @Override
    public Observable<ProvisionModel> updateModel(ProvisionModel provisionModel) {

        return ConnectEMMConfig.createRetrofit(getContext(),false)
                .create(ConnectEMMAPI.class)
                .updateModel(provisionModel);

    }

}
