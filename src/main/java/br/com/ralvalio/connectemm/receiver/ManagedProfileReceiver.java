/*
 * When a managed profile is added or provisioned, waits two seconds and then disables a fixed app
 * package in the user where this receiver runs. Other actions are only logged.
 */
package br.com.ralvalio.connectemm.receiver;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import br.com.ralvalio.connectemm.BuildConfig;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Receiver to listen managed profile  activation
 */

@SuppressWarnings("All")
public class ManagedProfileReceiver extends BroadcastReceiver {

    private static final String TAG = "#EMM MngdPrflRcvr";
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.mContext = context;

        Log.i(TAG, "onReceive " + intent.getAction());
        if (Intent.ACTION_MANAGED_PROFILE_ADDED.equals(intent.getAction()) ||
                DevicePolicyManager.ACTION_MANAGED_PROFILE_PROVISIONED.equals(intent.getAction())) {
            // Handler() binds to the looper of the thread running onReceive, normally the main
            // thread, so the disable call runs there after the 2000 ms delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    disableNotWorkProfile(context);
                }
            }, 2000);
        }
    }

    private void disableNotWorkProfile(Context context) {
        Log.i(TAG, "disableNotWorkProfile ");
        try {
            PackageManager pm = context.getPackageManager();
            // Flags 0 leaves out DONT_KILL_APP, so the app may be killed as well as disabled. An
            // unknown package raises IllegalArgumentException, which is reported and logged only
            // when CRASHLYTICS_ACTIVE is set.
            pm.setApplicationEnabledSetting("br.com.ralvalio.connectemm.hom",
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);

        } catch (IllegalArgumentException e) {
            if (BuildConfig.CRASHLYTICS_ACTIVE) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.i(TAG, "exception " + e.getLocalizedMessage());
            }
        }
    }
}
