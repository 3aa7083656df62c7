/*
 * Holds the Android Context that subclasses hand to ConnectEMMConfig when they build their
 * Retrofit clients.
 */
package br.com.ralvalio.connectemm.data.implementation;

import android.content.Context;

public class BaseRequester {

    private final Context mContext;

    public BaseRequester(Context context) {
        mContext = context;
    }

    protected Context getContext() {
        return mContext;
    }
}
