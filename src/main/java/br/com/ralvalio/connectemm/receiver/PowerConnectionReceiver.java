/*
 * Turns power connect and disconnect broadcasts into local "keep screen" broadcasts while kiosk
 * mode runs. On connect it reads the plug type from the sticky battery intent into a static field.
 * It sends KEEP_SCREEN_OK when the setting for that plug type is on. On disconnect it sends
 * KEEP_SCREEN_OFF if any of the three plug settings is on, whatever the last plug type was.
 */
package br.com.ralvalio.connectemm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;

public class PowerConnectionReceiver extends BroadcastReceiver {
    private static final String TAG = "#EMM PwrCnnctnReceiver";
    /**
     * Static, so it is shared by all instances and keeps its value between broadcasts; it is -1
     * until the first read and when the extra is absent.
     */
    private static int typePlugged = -1;


    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing happens outside kiosk mode, not even updating the plug type.
        if (null == intent.getAction() || !SharedPreferencesUtil.isRunnningKioskMode(context))
            return;


        // The plug constants differ, so at most one of the three checks below matches and at most
        // one broadcast is sent.
        if ("android.intent.action.ACTION_POWER_CONNECTED".equals(intent.getAction())) {
            setTypePlugged(context);
            if (SharedPreferencesUtil.needForceScreenByPowerWireless(context) && typePlugged == BatteryManager.BATTERY_PLUGGED_WIRELESS)
                sendBroadcastForceScreen(context);

            if (SharedPreferencesUtil.needForceScreenByPowerAC(context) && typePlugged == BatteryManager.BATTERY_PLUGGED_AC)
                sendBroadcastForceScreen(context);

            if (SharedPreferencesUtil.needForceScreenByPowerUSB(context) && typePlugged == BatteryManager.BATTERY_PLUGGED_USB)
                sendBroadcastForceScreen(context);


        }

        // Does not consult the plug type, so a disconnect switches the forced screen off whenever
        // any plug setting is enabled.
        if (intent.getAction().equals("android.intent.action.ACTION_POWER_DISCONNECTED")) {

            if (SharedPreferencesUtil.needForceScreenByPowerWireless(context)
                    || SharedPreferencesUtil.needForceScreenByPowerAC(context)
                    || SharedPreferencesUtil.needForceScreenByPowerUSB(context)) {
                sendBroadcastOffForceScreen(context);

            }
        }


    }


    private void sendBroadcastForceScreen(Context context) {
        final Intent refreshIntent = new Intent("KEEP_SCREEN_OK");
        LocalBroadcastManager.getInstance(context).sendBroadcast(refreshIntent);
    }

    private void sendBroadcastOffForceScreen(Context context) {
        final Intent refreshIntent = new Intent("KEEP_SCREEN_OFF");
        LocalBroadcastManager.getInstance(context).sendBroadcast(refreshIntent);
    }

    public static void setTypePlugged(Context context) {
        // Passing a null receiver returns the current sticky battery intent without registering
        // anything.
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        typePlugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

    }
}
