/*
 * Watches network state broadcasts and uses connections to trigger work. When the NetworkInfo
 * extra reports a connection, it checks the type. If it is Wi-Fi and the settings ask for it,
 * Wi-Fi is switched off. Any connected network then starts a sync attempt. Disconnections are only
 * logged, and broadcasts without the extra are ignored.
 */
package br.com.ralvalio.connectemm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;
import br.com.ralvalio.connectemm.util.SyncUtil;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class WifiReceiver extends BroadcastReceiver {

    private static final String TAG = "#EMM WifiReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive: " + intent.getAction());
        Log.i(TAG, "onReceive type : " + intent.getType());
        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (info != null) {

            if (info.isConnected()) {
                if (typeWifi(info)) {
                    Log.i(TAG, "WI FI  ");

                    boolean disable = SharedPreferencesUtil.needDisableWifi(context);
                    Log.i(TAG, "onReceive: disable ?: " + disable);

                    setWifiStatus(context, disable);
                }

                // Runs for every connected network type, including right after Wi-Fi was asked to
                // switch off.
                SyncUtil.trySyncNow(context);
            } else {
                Log.i(TAG, "onReceive: disconnected " + info.getType());
            }

        }

    }


    private boolean typeWifi(NetworkInfo networkInfo) {
        return networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }


    /**
     * Only ever disables Wi-Fi; a false argument does nothing and does not turn it back on.
     */
    public static void setWifiStatus(Context context, boolean disable) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        Log.i(TAG, "setWifiStatus: disable ? " + disable);

        if (disable) {
            try {
                // The returned flag is only logged, so a refused request goes unnoticed apart from
                // the log.
                boolean isWifiOk = wifiManager.setWifiEnabled(false);
                Log.i(TAG, "setWifiStatus ok: " + isWifiOk);
            } catch (Exception e) {
                // A failure is reported to Crashlytics and logged instead of being thrown to the
                // receiver.
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.i(TAG, "setWifiStatus: Exception : " + e.getMessage());
            }
        }
    }


}
