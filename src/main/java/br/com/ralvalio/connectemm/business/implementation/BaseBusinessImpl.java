/*
 * Shared base that holds the Android Context given at construction and exposes it to subclasses
 * through getContext.
 */
package br.com.ralvalio.connectemm.business.implementation;

import android.content.Context;

public class BaseBusinessImpl {

    private final Context context;

    public BaseBusinessImpl(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
