/*
 * Pushes a location update to the server through ConnectEMMAPI and returns an Observable of a
 * bodyless Retrofit Response.
 */
package br.com.ralvalio.connectemm.data.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.data.LocationsModelRequester;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMAPI;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMConfig;
import br.com.ralvalio.connectemm.model.LocationsModel;

import io.reactivex.Observable;

import retrofit2.Response;

public class LocationsModelRequestImpl extends BaseRequester implements LocationsModelRequester {

    public LocationsModelRequestImpl(Context context) {
        super(context);
    }

    /**
     * The LocationsModel is forwarded unchanged; the Response wrapper lets the subscriber inspect
     * the status code, and each call builds its client through ConnectEMMConfig with the flag
     * true.
     */
    @Override
    public Observable<Response<Void>> updateLocation(LocationsModel updateLocation) {
        return ConnectEMMConfig.createRetrofit(getContext(), true)
                .create(ConnectEMMAPI.class)
                .updateLocation(updateLocation);

    }

}
