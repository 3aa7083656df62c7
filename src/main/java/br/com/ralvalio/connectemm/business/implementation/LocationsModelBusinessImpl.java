/*
 * Forwards a location model to the locations requester and returns its Observable of Response,
 * which has no body, unchanged.
 */
package br.com.ralvalio.connectemm.business.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.business.LocationsModelBusiness;
import br.com.ralvalio.connectemm.data.LocationsModelRequester;
import br.com.ralvalio.connectemm.model.LocationsModel;

import io.reactivex.Observable;

import retrofit2.Response;

public class LocationsModelBusinessImpl extends BaseBusinessImpl implements LocationsModelBusiness {

    private final LocationsModelRequester mRequester;

    public LocationsModelBusinessImpl(Context context, LocationsModelRequester requester) {
        super(context);
        this.mRequester = requester;
    }

    /**
     * Status handling belongs to the subscriber; this layer adds no retry or mapping.
     */
    @Override
    public Observable<Response<Void>> updateLocation(LocationsModel location) {
        return this.mRequester.updateLocation(location);
    }
}
