/*
 * Pairs the Play Store fix screen with its presenter: the presenter receives user actions and
 * drives the view's loading, message and button state.
 */
package br.com.ralvalio.connectemm.view.activities;

public interface FixPlayStoreContract {

    interface View {
        void showLoading();
        void hideLoading();
        void showMessage(String msg);
        void showAlert();
        void enableButtonFixProblemGP();
        void finishProcess();
    }

    interface Presenter {
        void verifyWifi();
        void removeRestrictions();
        void addAccountAgain();
        void fixProblemWithGP();
    }
}
