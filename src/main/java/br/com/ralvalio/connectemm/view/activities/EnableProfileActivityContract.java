/*
 * Pairs the profile-enabling screen, which can show errors, with a presenter that performs the
 * enabling.
 */
package br.com.ralvalio.connectemm.view.activities;

public interface EnableProfileActivityContract {
    interface View {
        void showMessageError(String errorMessage);
    }

    interface Presenter {
        void enableProfile();
    }
}
