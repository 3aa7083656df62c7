/*
 * Chooses the first screen at app start. An unmanaged device always goes to the terms screen; a
 * managed one first resends the push token if the last one was not synced, then is routed by the
 * post-provisioning step stored in SharedPreferences, which PostProvisioningPresenter's save task
 * sets to 2. Stopping the find-by-sound alarm is delegated to CommandFindBYSound.
 */
package br.com.ralvalio.connectemm.presenter;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import br.com.ralvalio.connectemm.BuildConfig;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandFindBYSound;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.Installation;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;
import br.com.ralvalio.connectemm.view.activities.SplashContract;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class SplashPresenter extends Presenter implements SplashContract.Presenter {

    public static final String TAG = "#EMM SplashPresenter";

    /**
     * Stored step value that sends the user to the finish screen.
     */
    private static final int STEP_WITH_ERROR_BECAUSE_INSTACE = -1;
    private final SplashContract.View mView;

    public SplashPresenter(Context context, SplashContract.View view) {
        super(context);
        this.mView = view;
    }

    @Override
    public void checkTypeInstance(Bundle savedInstanceState) {
        // A non-null state means the activity is being recreated, so routing already happened and
        // is not repeated.
        if (savedInstanceState != null) return;

        if (!ConnectEMMUtil.isManaged(getContext())) {

            // Device-owner provisioning is checked first; the profile check runs only when that is
            // not allowed.
            if (!ConnectEMMUtil.isProvisioningAllowed(getContext(), DevicePolicyManager.ACTION_PROVISION_MANAGED_DEVICE)) {
                ConnectEMMUtil.isProvisioningAllowed(getContext(), DevicePolicyManager.ACTION_PROVISION_MANAGED_PROFILE);
            }

            ConnectEMMUtil.toastDebug(getContext(), "#EMM SplashPresenter NOT MANAGER: " + Installation.getInstallationId(getContext()));

            getViewOrCatchException().callTermsScreen();
            Log.i(TAG, "checkTypeInstance: callTermsScreen");

            return;
        }

        Log.i(TAG, "checkTypeInstance: isManaged true");

        // The token is resent before routing whenever the last one is not marked as synced.
        if (!ConnectEMMUtil.isLastTokenSync(getContext())) {
            ConnectEMMUtil.sendTokenNow(getContext());
        }

        int step = SharedPreferencesUtil.getStepPostProvisioning(getContext());

        ConnectEMMUtil.toastDebug(getContext(), "#EMM SplashPresenter step: " + step);
        Log.i(TAG, "checkTypeInstance: step: " + step);

        // Example: step 2, written once the provisioning bundle is saved, opens the
        // post-provisioning screen. Any value outside -1 to 4 leaves the view where it is.
        switch (step) {
            case STEP_WITH_ERROR_BECAUSE_INSTACE:
                getViewOrCatchException().callFinishScreen();
                break;
            case 0:
                getViewOrCatchException().callTermsScreen();
                break;
            case 1:
                getViewOrCatchException().executeProvisionTypeAFWBecauseNotCallReceiverCorrect();
                break;
            case 2:
                getViewOrCatchException().callPostProvisioningScreen();
                break;
            case 3:
                getViewOrCatchException().callGooglePlayScreen();
                break;
            case 4:
                getViewOrCatchException().callMainScreen();
                break;
            default:
                break;
        }

    }

    @Override
    public void stopSound() {
        CommandFindBYSound.stopAlarm();
    }

    /**
     * A null view is logged to Crashlytics when that flag is on and is still returned to the
     * caller.
     */
    private SplashContract.View getViewOrCatchException() {
        if (mView == null && BuildConfig.CRASHLYTICS_ACTIVE) {
            FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("view not attached"));
        }
        return mView;
    }

}
