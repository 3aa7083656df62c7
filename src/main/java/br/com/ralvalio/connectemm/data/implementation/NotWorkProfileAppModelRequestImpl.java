/*
 * Groups three server calls about an instance outside the work profile: registering it, disabling
 * it, and checking whether it is disabled. All three build the Retrofit client with the flag
 * false, unlike most requesters in this package, which pass true.
 */
package br.com.ralvalio.connectemm.data.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.data.NotWorkProfileAppModelRequester;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMAPI;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMConfig;
import br.com.ralvalio.connectemm.model.NotWorkProfileAppModel;
import br.com.ralvalio.connectemm.model.ProvisionModel;
import br.com.ralvalio.connectemm.model.ResponseCheckDisableModel;

import io.reactivex.Observable;

import retrofit2.Response;

public class NotWorkProfileAppModelRequestImpl extends BaseRequester implements NotWorkProfileAppModelRequester {

    public NotWorkProfileAppModelRequestImpl(Context context) {
        super(context);
    }

    /**
     * Sends the model and yields a bodyless Response, so the subscriber judges success from the
     * status code.
     */
    @Override
    public Observable<Response<Void>> sendInstance(NotWorkProfileAppModel notWorkProfileAppModel) {

        return ConnectEMMConfig.createRetrofit(getContext(),false)
                .create(ConnectEMMAPI.class)
                .sendInstance(notWorkProfileAppModel);
    }

    /**
     * Takes the same model type as sendInstance and differs only in the API method it calls.
     */
    @Override
    public Observable<Response<Void>> disableInstance(NotWorkProfileAppModel notWorkProfileAppModel) {

        return ConnectEMMConfig.createRetrofit(getContext(),false)
                .create(ConnectEMMAPI.class)
                .disableInstance(notWorkProfileAppModel);


    }

    /**
     * Posts a ProvisionModel and emits the parsed ResponseCheckDisableModel directly, so a non-2xx
     * status reaches the subscriber through onError rather than as a value.
     */
    @Override
    public Observable<ResponseCheckDisableModel> checkDisable(ProvisionModel provisionModel) {

        return ConnectEMMConfig.createRetrofit(getContext(),false)
                .create(ConnectEMMAPI.class)
                .checkDisable(provisionModel);
    }
}
