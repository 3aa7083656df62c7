/*
 * Sends additional fields by creating a ConnectEMMAPI proxy from the Retrofit that
 * ConnectEMMConfig builds with this requester's context.
 */
package br.com.ralvalio.connectemm.data.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.data.AdditionalFieldModelRequester;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMAPI;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMConfig;

import java.util.Map;

import io.reactivex.Observable;

import retrofit2.Response;

public class AdditionalFieldModelRequestImpl extends BaseRequester implements AdditionalFieldModelRequester {

    public AdditionalFieldModelRequestImpl(Context context) {
        super(context);
    }

    @Override
    public Observable<Response<Void>> sendAdditionalFields(String metadata, Map<String, String> fields) {
        // Nothing is sent until the returned Observable is subscribed, and the Response lets
        // callers check the HTTP status.
        return ConnectEMMConfig.createRetrofit(getContext(), true)
                .create(ConnectEMMAPI.class)
                .sendAdditionalFields(metadata, fields);
    }
}
