/*
 * After boot, restores state lost on restart: it reschedules time-fence alarms from the stored
 * JSON, re-enters kiosk mode when needed, and asks for an immediate sync. Any other action is only
 * logged.
 */
package br.com.ralvalio.connectemm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.manager.commands.CommandEnum;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandAddTimeFence;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandEnterKioskMode;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;
import br.com.ralvalio.connectemm.util.SyncUtil;
import br.com.ralvalio.connectemm.view.activities.KioskModeActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Methods used on device reboot
 */
@SuppressWarnings("All")
public class BootReceiver extends BroadcastReceiver {

    public static final String TAG = "#EMM BootReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.i(TAG, "onReceive: ");
        //the device is rebooted
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Log.i(TAG, "REAGENDAR ALARMES");
            String json = SharedPreferencesUtil.getJsonTimeFence(context);
            Log.i(TAG, "json " + json);

            // The saved time-fence JSON is handed to CommandAddTimeFence under timesFence, as a
            // command payload, and run synchronously on the receiver's thread.
            Map<String, String> params = new HashMap<>();
            params.put("timesFence", json);
            params.put("command", CommandEnum.SEND_LOGS.name());
            CommandBase commandBase = new CommandAddTimeFence();
            commandBase.setData(params);
            commandBase.run(context);

            // Kiosk mode restarts only when all three hold: it was flagged for after boot, the
            // kiosk activity is not already active, and preferences say it can be enabled.
            if (SharedPreferencesUtil.isNeedStartKioskAfterBoot(context)
                    && !KioskModeActivity.active
                    && SharedPreferencesUtil.isPossibleEnableKioskMode(context)) {
                new CommandEnterKioskMode().run(context);
            }

            SyncUtil.trySyncNow(context);
        }
    }
}
