/*
 * Turns Bluetooth off whenever a broadcast arrives and the stored policy says it must be disabled;
 * the static setBluetoothDisable can also be called directly.
 */
package br.com.ralvalio.connectemm.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

@SuppressWarnings("All")
public class BluetoothReceiver extends BroadcastReceiver {

    private static final String TAG = "#EMM BlTthReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive " + intent.getAction());
        boolean disable = SharedPreferencesUtil.needDisableBluetooth(context);

        Log.e(TAG, "onReceive: disable ? " + disable);
        setBluetoothDisable(disable);
    }

    public static void setBluetoothDisable(boolean disable) {
        Log.e(TAG, "setBluetoothDisable: disable ? " + disable);
        // Only disables: passing false does nothing, so this never turns Bluetooth back on.
        if (disable) {
            try {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter.isEnabled()) {
                    Log.i(TAG, "internalRun bluetoohBlock " + adapter.disable());
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.i(TAG, "setBluetoothDisable: Exception : " + e.getMessage());
            }
        }
    }
}
