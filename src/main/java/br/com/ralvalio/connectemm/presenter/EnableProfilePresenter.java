/*
 * Names and enables the managed profile for this app's admin component. enableProfile builds the
 * name from the profile_name string plus a " Hom" suffix, sets it, then marks the profile enabled.
 * If the device policy service is unavailable, the view shows the create-profile error instead.
 */
package br.com.ralvalio.connectemm.presenter;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import br.com.ralvalio.connectemm.BuildConfig;
import br.com.ralvalio.connectemm.ConnectEMMDeviceAdminReceiver;
import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.view.activities.EnableProfileActivityContract;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class EnableProfilePresenter extends Presenter implements EnableProfileActivityContract.Presenter {

    private final EnableProfileActivityContract.View mView;

    public EnableProfilePresenter(Context context, EnableProfileActivityContract.View mView) {
        super(context);
        this.mView = mView;
    }

    @Override
    public void enableProfile() {
        String connectEMMProfileName = getContext().getString(R.string.profile_name);
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager)
                getContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName adminComponentName = ConnectEMMDeviceAdminReceiver.getComponentName(getContext());

        // getSystemService can return null, so both policy calls are guarded and the error message
        // is the only outcome in that case.
        if (devicePolicyManager != null) {
            devicePolicyManager.setProfileName(adminComponentName, connectEMMProfileName + " Hom");
            devicePolicyManager.setProfileEnabled(adminComponentName);
        } else {
            getViewOrCatchException().showMessageError(getContext().getString(R.string.error_create_profile));
        }
    }

    /**
     * Returns the view even when null, recording the missing view only if the build has
     * Crashlytics active.
     */
    private EnableProfileActivityContract.View getViewOrCatchException() {
        if (mView == null && BuildConfig.CRASHLYTICS_ACTIVE) {
            FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("view not attached"));
        }
        return mView;
    }

}
