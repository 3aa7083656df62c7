/*
 * Declares both sides of the admin screen: the callbacks a presenter may invoke on the view, and
 * the actions the view forwards to its presenter.
 */
package br.com.ralvalio.connectemm.view.activities;

public interface AdminContract {
    interface View {
        void showLoading();
        void hideLoading();
        void showDialogFactoryReset();
    }

    interface Presenter {
        boolean getWifiEnableStatus();
        void toggleWifiStatus(boolean status);
        void confirmFactoryReset();
        void tryFactoryReset();
        void resetAccounts();
    }
}
