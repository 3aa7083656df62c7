/*
 * Logs the action of each broadcast it receives and does nothing else; no state changes and no
 * other code is called.
 */
package br.com.ralvalio.connectemm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

@SuppressWarnings("All")
public class LanguageReceiver extends BroadcastReceiver {

    private static final String TAG = "#EMM LanguageReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive " + intent.getAction());
    }
}
