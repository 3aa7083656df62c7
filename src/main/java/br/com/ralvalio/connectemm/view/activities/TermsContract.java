/*
 * Defines the terms screen's view, which is told to open home, and its presenter, which accepts
 * the terms and decides screen locking.
 */
package br.com.ralvalio.connectemm.view.activities;

import android.content.Context;

public interface TermsContract {

    /**
     * Terms View Contract
     */
    interface View {
        void callHomeScreen();
    }

    /**
     * Terms Presenter Contract
     */
    interface Presenter {

        void acceptTerms();

        boolean needLockScreen(Context context);
    }

}
