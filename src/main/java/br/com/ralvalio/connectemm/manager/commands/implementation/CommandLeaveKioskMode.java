/*
 * Takes the device out of kiosk mode, acting only when this instance is device owner. After
 * logging the exit with KioskLogUtil, it asks a running KioskModeActivity to leave through a local
 * broadcast. When that activity is not active, it sets a shared-preferences flag and starts the
 * activity in a new task with the same leave extra.
 */
package br.com.ralvalio.connectemm.manager.commands.implementation;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.KioskLogUtil;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;
import br.com.ralvalio.connectemm.view.activities.KioskModeActivity;

public class CommandLeaveKioskMode extends CommandBase{

    private static final String TAG = "#EMM CommLeavkMode";

    @Override
    public void internalRun(Context context) {
        boolean isOwner = ConnectEMMUtil.isInstanceDeviceOwner(context);

        if (!isOwner) {
            return;
        }
        Log.i(TAG, "internalRun");
        Log.i("KioskLogUtil", "Teste Sair Kiosk Log");
        KioskLogUtil.LogKiosk(context, 0);
        // A local broadcast reaches only a registered receiver, so it is used only while the
        // activity is flagged active.
        if (KioskModeActivity.active) {
            Log.i(TAG, "call broadcast");
            Intent intentExit = new Intent("RECEIVER_INTENT_KIOSK_MODE");
            intentExit.putExtra("RECEIVER_LEAVE_KIOSK_MODE", true);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intentExit);
        } else {
            Log.i(TAG, "call intent");
            SharedPreferencesUtil.setNeedLeaveKioskMode(context, true);
            Intent intentExit = new Intent(context, KioskModeActivity.class);
            intentExit.putExtra("RECEIVER_LEAVE_KIOSK_MODE", true);
            // NEW_TASK is required when an activity is started from a context that is not an
            // activity.
            intentExit.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentExit);
        }
    }

    @Override
    public void runAfterFeedback(Context context) {

    }
}
