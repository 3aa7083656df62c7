/*
 * Stand-in for Google's dpcsupport library (not served by any registry): only the members the app
 * calls. Google Play's managed account service is not here: the working environment is the Play
 * Store being installed, and the managed account is an account of type com.google.work that the
 * AccountManager keeps, named after the token the backend issued. Callbacks come on the main
 * thread, after the call returns, as the library's do.
 */
package com.google.android.apps.work.dpcsupport;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class AndroidForWorkAccountSupport {

    static final String ACCOUNT_TYPE = "com.google.work";
    private static final String PLAY_STORE = "com.android.vending";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AndroidForWorkAccountSupport(Context context, ComponentName admin) {
        this.context = context;
    }

    public void ensureWorkingEnvironment(WorkingEnvironmentCallback callback) {
        handler.post(() -> {
            try {
                context.getPackageManager().getPackageInfo(PLAY_STORE, 0);
                callback.onSuccess();
            } catch (PackageManager.NameNotFoundException e) {
                callback.onFailure(WorkingEnvironmentCallback.Error.PLAY_STORE_NOT_FOUND);
            }
        });
    }

    public void addAndroidForWorkAccount(String token, WorkAccountAddedCallback callback) {
        handler.post(() -> {
            Account account = new Account(token + "@managedgoogleplay.local", ACCOUNT_TYPE);
            if (token == null || token.isEmpty() || !AccountManager.get(context).addAccountExplicitly(account, null, null)) {
                callback.onFailure(WorkAccountAddedCallback.Error.EXCEPTION_ADDING_ACCOUNT);
            } else {
                callback.onAccountReady(account, ACCOUNT_TYPE);
            }
        });
    }

    public void removeAllAndroidForWorkAccounts(WorkAccountsRemovedCallback callback) {
        handler.post(() -> {
            AccountManager accountManager = AccountManager.get(context);
            for (Account account : accountManager.getAccountsByType(ACCOUNT_TYPE)) {
                if (!accountManager.removeAccountExplicitly(account)) {
                    callback.onFailure(WorkAccountsRemovedCallback.Error.EXCEPTION_REMOVING_ACCOUNT);
                    return;
                }
            }
            callback.onSuccess();
        });
    }
}
