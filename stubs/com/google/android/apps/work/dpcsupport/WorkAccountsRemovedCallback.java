/*
 * Stand-in for Google's dpcsupport library (not served by any registry): the callback the app
 * implements, with the one error that AndroidForWorkAccountSupport's stand-in reports.
 */
package com.google.android.apps.work.dpcsupport;

public abstract class WorkAccountsRemovedCallback {

    public enum Error {
        EXCEPTION_REMOVING_ACCOUNT
    }

    public abstract void onSuccess();

    public abstract void onFailure(Error error);
}
