/*
 * Stand-in for Google's dpcsupport library (not served by any registry): the callback the app
 * implements, with the one error that AndroidForWorkAccountSupport's stand-in reports.
 */
package com.google.android.apps.work.dpcsupport;

public abstract class WorkingEnvironmentCallback {

    public enum Error {
        PLAY_STORE_NOT_FOUND
    }

    public abstract void onSuccess();

    public abstract void onFailure(Error error);
}
