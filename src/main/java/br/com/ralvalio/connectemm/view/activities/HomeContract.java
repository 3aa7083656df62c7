/*
 * Contract between the home screen and its presenter: the presenter receives the entered PIN and
 * says whether to lock the screen, and the view exposes loading, error and navigation callbacks.
 */
package br.com.ralvalio.connectemm.view.activities;

import android.content.Context;

import br.com.ralvalio.connectemm.model.AndroidConfigModel;

public interface HomeContract {

    interface Presenter {

        void validatePin(String pin);

        boolean needLockScreen(Context mContext);
    }

    interface View {


        void showLoading();

        void hideLoading();

        void showMessageProgress(String string);

        void showErrorPinIncorrect(String errorMessage);

        void showNoConection();

        void callUserDataActivity(AndroidConfigModel androidConfigModel);
    }
}
