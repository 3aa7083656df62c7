/*
 * Obtains one device location through the fused location provider and reports it to an
 * NvtLocationResult. getLocation stores the context and callback in fields and checks the location
 * settings. If the check succeeds, high-accuracy updates start, the best fix of the first batch is
 * delivered, and the updates are removed. If the check fails, the code either asks an Activity to
 * resolve the settings, falls back to the last known location, or reports null. The early returns
 * for the disclosure flag or missing permissions never call the callback.
 */
package br.com.ralvalio.connectemm.model;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import br.com.ralvalio.connectemm.BuildConfig;
import br.com.ralvalio.connectemm.exception.LocationNotFoundException;
import br.com.ralvalio.connectemm.util.AppExecutors;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.concurrent.Executor;

public class MyLocation {

    /**
     * Request code passed to startResolutionForResult; the Activity sees it in its result
     * handling.
     */
    public final static int REQUEST_CHECK_SETTINGS = 15478;

    private LocationRequest mRequest;
    private Context mContext;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;
    private NvtLocationResult locationResult;

    private final static String TAG = "#EMM MyLocation";

    public void getLocation(Context context, NvtLocationResult result) {

        // While this flag is set, the method returns without calling the callback, so a caller
        // waiting on gotLocation receives nothing.
        if(SharedPreferencesUtil.getShowLocationDivulgation(context)) {
            return;
        }

        // Device-owner instances skip the permission check. Other instances continue if either
        // fine or coarse location is granted, and otherwise return silently.
        if(!ConnectEMMUtil.isInstanceDeviceOwner(context) &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Kept in fields because the async listeners read them later. A second call before the
        // first completes replaces the callback that the first call's listeners will report to.
        mContext = context;
        locationResult = result;
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext);
        mRequest = LocationRequest.create();
        // Updates every 10 s, never faster than every 5 s, at high accuracy; the same request
        // serves both the settings check and startCollectLocation.
        mRequest.setInterval(10000);
        mRequest.setFastestInterval(5000);
        mRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mRequest);
        SettingsClient client = LocationServices.getSettingsClient(mContext);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
        Executor executor = AppExecutors.getInstance().gps();

        task.addOnSuccessListener(executor, locationSettingsResponse -> {
            Log.i(TAG, " Starting Collect Location...");
            startCollectLocation();
        }).addOnFailureListener(executor, e -> {
            e.printStackTrace();
            // The settings dialog is shown only from an Activity when the gps-blocked flag is set
            // and the work-profile GPS flag is clear. Every other resolvable case falls back to
            // the last known location.
            if (e instanceof ResolvableApiException) {
                ResolvableApiException resolvable = (ResolvableApiException) e;
                try {
                    if(mContext instanceof Activity) {
                        if (SharedPreferencesUtil.getWorkProfileGpsDisabled(context)) {
                            tryGetLastLocation();
                        } else if(SharedPreferencesUtil.isGpsBlocked(mContext)) {
                            // This path does not call gotLocation; any follow-up depends on how
                            // the Activity handles REQUEST_CHECK_SETTINGS.
                            resolvable.startResolutionForResult((Activity) mContext, REQUEST_CHECK_SETTINGS);
                        } else {
                            tryGetLastLocation();
                        }
                    } else {
                        tryGetLastLocation();
                    }
                } catch (Exception exc) {
                    // If starting the resolution fails, the code still falls back to the last
                    // known location.
                    if (BuildConfig.CRASHLYTICS_ACTIVE) {
                        FirebaseCrashlytics.getInstance().recordException(exc);
                    }
                    tryGetLastLocation();
                }
            } else {
                Log.i(TAG, " Location Fail");
                if (BuildConfig.CRASHLYTICS_ACTIVE) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                // A settings error that cannot be resolved ends the request with a null location.
                locationResult.gotLocation(null);
            }
        });
    }

    /**
     * Reads the cached last location, and reports null when the cache is empty or the task fails.
     * A found location also removes any active updates. A null one leaves them registered.
     */
    @SuppressLint("MissingPermission")
    private void tryGetLastLocation() {
        fusedLocationClient.getLastLocation()
                .addOnSuccessListener(location -> {
                    if(location != null) {
                        locationResult.gotLocation(location);
                        if (locationCallback != null) {
                        fusedLocationClient.removeLocationUpdates(locationCallback);
                    }
                    } else {
                        if (BuildConfig.CRASHLYTICS_ACTIVE) {
                            FirebaseCrashlytics.getInstance().recordException(new LocationNotFoundException("tryGetLastLocation returns null"));
                        }
                        locationResult.gotLocation(null);
                    }
                })
                .addOnFailureListener(e -> {
                    if (BuildConfig.CRASHLYTICS_ACTIVE) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    locationResult.gotLocation(null);
                });
    }

    /**
     * Registers updates on the main looper. The callback picks the most accurate fix from the
     * first delivered batch, reports it, and then removes itself.
     */
    @SuppressLint("MissingPermission")
    private void startCollectLocation() {
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // A null result falls back to the last known location rather than waiting for
                // another batch.
                if (locationResult == null) {
                    if (BuildConfig.CRASHLYTICS_ACTIVE) {
                        FirebaseCrashlytics.getInstance().recordException(new LocationNotFoundException("startCollectLocation returns null"));
                    }
                    tryGetLastLocation();
                    return;
                }

                // A smaller getAccuracy means a tighter radius: fixes at 25 m and 8 m yield the 8
                // m fix. On a tie the earlier fix is kept, and an empty batch reports null.
                Location localAtual = null;
                for (Location location : locationResult.getLocations()) {
                    if (localAtual == null) {
                        localAtual = location;
                    } else {
                        if (location.getAccuracy() < localAtual.getAccuracy()) {
                            localAtual = location;
                        }
                    }
                }

                Log.i(TAG, " Got a new Location");
                // Qualified with MyLocation.this because the parameter named locationResult hides
                // the field.
                MyLocation.this.locationResult.gotLocation(localAtual);
                fusedLocationClient.removeLocationUpdates(locationCallback);
            }
        };

        fusedLocationClient.requestLocationUpdates(mRequest, locationCallback, Looper.getMainLooper());
    }

    /**
     * Callers subclass this to receive the outcome; the argument is null when no location could be
     * obtained.
     */
    public static abstract class NvtLocationResult{
        public abstract void gotLocation(Location location);
    }
}
