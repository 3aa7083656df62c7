/*
 * Pairs the Google Play provisioning screen with its presenter. The presenter drives which panel
 * is shown, reports success or a retryable error tied to a step, and tells the view whether to
 * keep the screen locked.
 */
package br.com.ralvalio.connectemm.view.activities;

import android.content.Context;

import br.com.ralvalio.connectemm.presenter.GooglePlayPresenter;

public interface GooglePlayContract {
    interface View {
        void showAddGooglePlay();
        void showEnsureWorkingEnvironment();
        void showSetGooglePlayApi();
        void showMessageErrorAndRetry(String message, GooglePlayPresenter.STEP_OF_GP_ACTIVITY step);
        void showMessageSuccess();
    }

    interface Presenter {
        void addGooglePlay();
        void tryOneMoreTime(GooglePlayPresenter.STEP_OF_GP_ACTIVITY step);
        boolean needLockScreen(Context context);
    }
}
