/*
 * Stand-in for Google Play services location (its provider is the Play services app, which a device
 * here does not have): only the members the app calls, handing on to the platform LocationManager.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
