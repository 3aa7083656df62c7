/*
 * Stand-in for Google's dpcsupport library (not served by any registry): the callback the app
 * implements, with the one error that AndroidForWorkAccountSupport's stand-in reports.
 */
package com.google.android.apps.work.dpcsupport;

public abstract class WorkAccountAddedCallback {

    public enum Error {
        EXCEPTION_ADDING_ACCOUNT
    }

    public abstract void onAccountReady(android.accounts.Account account, String accountType);

    public abstract void onFailure(Error error);
}
