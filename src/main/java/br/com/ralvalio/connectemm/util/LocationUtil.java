package br.com.ralvalio.connectemm.util;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import br.com.ralvalio.connectemm.business.implementation.LocationsModelBusinessImpl;
import br.com.ralvalio.connectemm.data.implementation.LocationsModelRequestImpl;
import br.com.ralvalio.connectemm.model.DeviceIdentification;
import br.com.ralvalio.connectemm.model.GeolocationModel;
import br.com.ralvalio.connectemm.model.LocationsModel;
import br.com.ralvalio.connectemm.model.MyLocation;
import br.com.ralvalio.connectemm.model.roomModels.BackendRetry;
import br.com.ralvalio.connectemm.repository.EmmRepository;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Response;

/**
 * Takes one location fix through MyLocation and sends it to the backend; a failed send is kept
 * for the backend retry queue (type 10).
 */
public class LocationUtil {

    private static final String TAG = "#EMM LocationUtil";
    private static final int RETRY_TYPE_LOCATION = 10;

    /**
     * MyLocation checks the location settings first and, from an Activity, asks the user to turn
     * location on (result MyLocation.REQUEST_CHECK_SETTINGS); a location is sent once they are met.
     */
    public static void checkLocationRequirements(Context context) {
        requestAndSendLocation(context);
    }

    public static void requestAndSendLocation(Context context) {
        new MyLocation().getLocation(context, new MyLocation.NvtLocationResult() {
            @Override
            public void gotLocation(Location location) {
                if (location == null) {
                    return;
                }
                GeolocationModel geolocation = new GeolocationModel(location.getLatitude(), location.getLongitude(),
                        ConnectEMMUtil.getTimeNow(), GeolocationModel.LocationProvider.getByDesc(location.getProvider()),
                        location.getAccuracy());
                LocationsModel locationsModel = new LocationsModel(new ArrayList<>(Collections.singletonList(geolocation)),
                        new DeviceIdentification(SharedPreferencesUtil.getInstanceId(context)));
                SharedPreferencesUtil.setLastLocation(context, JsonUtil.toJson(locationsModel));
                sendLocation(context, locationsModel);
            }
        });
    }

    private static void sendLocation(Context context, LocationsModel locationsModel) {
        new LocationsModelBusinessImpl(context, new LocationsModelRequestImpl(context))
                .updateLocation(locationsModel)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Response<Void>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Response<Void> response) {
                        if (!response.isSuccessful()) {
                            addRetry(context, locationsModel);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "sendLocation: " + e.getMessage());
                        addRetry(context, locationsModel);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private static void addRetry(Context context, LocationsModel locationsModel) {
        EmmRepository.getInstance(context).addBackendRetryItem(
                new BackendRetry(0L, RETRY_TYPE_LOCATION, LocalDate.now(), JsonUtil.toJson(locationsModel)));
    }
}
