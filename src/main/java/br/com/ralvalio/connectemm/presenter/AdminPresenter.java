/*
 * Backs the admin screen. It reads and writes the Wi-Fi disable preference and applies it, on a
 * background executor, to both the Wi-Fi state and the configure-Wi-Fi user restriction. It lifts
 * a restriction through CommandRestrictions, and runs a two-step factory reset: tryFactoryReset
 * asks the view for a confirmation dialog, then confirmFactoryReset runs the wipe command.
 */
package br.com.ralvalio.connectemm.presenter;

import android.content.Context;
import android.os.UserManager;
import android.util.Log;

import br.com.ralvalio.connectemm.BuildConfig;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandRestrictions;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandWipeCorp;
import br.com.ralvalio.connectemm.receiver.WifiReceiver;
import br.com.ralvalio.connectemm.util.AppExecutors;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;
import br.com.ralvalio.connectemm.view.activities.AdminContract;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class AdminPresenter extends Presenter implements AdminContract.Presenter {

    AdminContract.View mView;

    public AdminPresenter(Context context, AdminContract.View view) {
        super(context);
        mView = view;
    }

    private static final String TAG = "#EMM " + AdminPresenter.class.getSimpleName();

    @Override
    public boolean getWifiEnableStatus() {
        // Returns the stored flag saying Wi-Fi should be disabled, so true means disabled rather
        // than enabled.
        return SharedPreferencesUtil.needDisableWifi(getContext());
    }

    @Override
    public void toggleWifiStatus(final boolean isDeactivate) {
        getViewOrCatchException().showLoading();
        // The preference, the Wi-Fi state and the user restriction all get the same flag on the
        // executor thread; hideLoading below runs as soon as the task is queued, not when it
        // finishes.
        AppExecutors.getInstance().others().execute(() -> {
            SharedPreferencesUtil.setDisableWifi(getContext(), isDeactivate);
            WifiReceiver.setWifiStatus(getContext(), isDeactivate);
            ConnectEMMUtil.setUserRestriction(UserManager.DISALLOW_CONFIG_WIFI, isDeactivate, getContext());
        });
        getViewOrCatchException().hideLoading();
    }

    @Override
    public void resetAccounts() {
        Log.i(TAG, "resetAccounts: ");
        CommandRestrictions commandRestrictions = new CommandRestrictions(getContext());
        commandRestrictions.disableRestrictionOnGSM();
    }

    @Override
    public void tryFactoryReset() {
        Log.i(TAG, "tryFactoryReset: ");
        getViewOrCatchException().showDialogFactoryReset();
    }

    @Override
    public void confirmFactoryReset() {
        Log.i(TAG, "confirmFactoryReset: ");
        CommandWipeCorp commandRemoveCorp = new CommandWipeCorp();
        commandRemoveCorp.runAfterFeedback(getContext());
    }

    /**
     * Returns the view unchanged even when null; the null case is only recorded when the
     * CRASHLYTICS_ACTIVE build flag is on.
     */
    private AdminContract.View getViewOrCatchException() {
        if (mView == null && BuildConfig.CRASHLYTICS_ACTIVE) {
            FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("view not attached"));
        }
        return mView;
    }
}
