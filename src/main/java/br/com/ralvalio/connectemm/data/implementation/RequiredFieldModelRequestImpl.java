/*
 * Submits required-field values for an identifier to the server as a RequiredFieldModelDTO through
 * ConnectEMMAPI.
 */
package br.com.ralvalio.connectemm.data.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.data.RequiredFieldModelRequester;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMAPI;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMConfig;
import br.com.ralvalio.connectemm.model.RequiredFieldModelDTO;

import io.reactivex.Observable;

import retrofit2.Response;

public class RequiredFieldModelRequestImpl extends BaseRequester implements RequiredFieldModelRequester{

    public RequiredFieldModelRequestImpl(Context context) {
        super(context);
    }

    /**
     * Both arguments are forwarded unchanged; the Response wrapper exposes the status code, and
     * the client is rebuilt through ConnectEMMConfig with the flag true on each call.
     */
    @Override
    public Observable<Response<Void>> sendRequiredFields(String id, RequiredFieldModelDTO requiredFields) {

        return ConnectEMMConfig.createRetrofit(getContext(),true)
                .create(ConnectEMMAPI.class)
                .sendRequiredFields(id,requiredFields);
    }

}
