/*
 * Base for presenters: holds the Context passed at construction for subclasses to read.
 */
package br.com.ralvalio.connectemm.presenter;

import android.content.Context;

public abstract class Presenter {

    private final Context mContext;

    Presenter(Context context) {
        mContext = context;
    }

    Context getContext() {
        return mContext;
    }

}
