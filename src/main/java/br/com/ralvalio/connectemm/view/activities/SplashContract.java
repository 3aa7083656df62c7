/*
 * Defines the contract between the splash screen and its presenter: the View offers one navigation
 * method per possible next screen, and the Presenter receives the saved state through
 * checkTypeInstance.
 */
package br.com.ralvalio.connectemm.view.activities;

import android.os.Bundle;

public interface SplashContract {

    interface View {

        void callProvisioningNotAllowedScreen();

        void callPostProvisioningScreen();

        void callMainScreen();

        void callTermsScreen();

        void callGooglePlayScreen();

        void callFinishScreen();

        void executeProvisionTypeAFWBecauseNotCallReceiverCorrect();
    }

    interface Presenter {

        void checkTypeInstance(Bundle savedInstanceState);

        void stopSound();
    }
}
