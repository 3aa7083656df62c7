/*
 * Logs every broadcast it gets and bumps a counter kept in shared preferences. When the app's own
 * package has just been replaced and the stored kiosk flag is set, it runs the enter-kiosk command
 * again.
 */
package br.com.ralvalio.connectemm.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandEnterKioskMode
import br.com.ralvalio.connectemm.util.IntentUtil
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil

class EmmReplaceReceiver : BroadcastReceiver() {

    companion object {
        var TAG = "#EMM ReplaceRcvr"
    }

    override fun onReceive(context: Context, intent: Intent) {
        Log.d(TAG, "EmmReplaceReceiver")
        Log.d(TAG, "Action: ${intent.action}")
        IntentUtil.logAllKeysAndValues(TAG, intent)
        // The counter goes up for every broadcast, before the action is checked.
        SharedPreferencesUtil.addCount(context)

        // Both conditions must hold. Otherwise the false branch leaves things as they are.
        when (Intent.ACTION_MY_PACKAGE_REPLACED == intent.action &&
                SharedPreferencesUtil.isOnKiosk(context)) {

            true -> CommandEnterKioskMode().run(context)
            false -> {}
        }
    }
}
