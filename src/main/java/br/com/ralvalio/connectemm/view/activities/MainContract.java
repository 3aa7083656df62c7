/*
 * Pairs a View interface with a Presenter interface. View methods drive dialogs, loading
 * indicators, kiosk notifications and opening the admin screen. Presenter methods handle the admin
 * password check, sync, provisioning, permission results and user-field display. Only signatures
 * are declared; behavior lives in the implementing classes.
 */
package br.com.ralvalio.connectemm.view.activities;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

public interface MainContract {

    interface View {
        void finishAndHideLoading();

        void callAdminActivity();

        /**
         * Returns a LifecycleOwner from the View side, so lifecycle-aware work can be tied to it.
         */
        LifecycleOwner getOwner();

        void showDialogAskPasswordToOpenAdminActivity();

        void showLoading();

        void hideLoading();

        void messageLoading(String message);

        void checkPermission();

        void showTimeFenceStatus();

        void showDialogProvisionedWithSuccess();

        void showDPCNotProvisioned();

        void showInfo();

        void hideNotificationModeKiosk();

        void showNotificationModeKiosk();

        void showLocationDivulgationDialog();

        void showUpdateUserNewFieldsDialog();

        void syncGroupAfterProvision();

        void showUpdateUserFieldDialog();
    }

    interface Presenter {
        void tryOpenAdminActivity();

        void verifyPasswordToCallAdminActivity(String value);

        void sincronizar();

        void dpcInstalled();

        void permissionGranted(boolean res);

        void verifyNeedShowNotifyModeKiosk();

        boolean isToShowUser(Context context, String userField);

        String getValueToShowUser(String userField);

        void isCorporateStoreActivated();

        void isCorporateRepositoryActivated();
    }
}
