/*
 * Starts kiosk mode through KioskUtil when this instance is device owner and the stored
 * preferences allow kiosk mode; otherwise the command does nothing.
 */
package br.com.ralvalio.connectemm.manager.commands.implementation;

import android.content.Context;
import android.util.Log;

import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.KioskUtil;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;

public class CommandEnterKioskMode extends CommandBase {

    private static final String TAG = "#EMM CommEntkMode";

    @Override
    public void internalRun(final Context context) {
        if (!isPossibleEnableKioskMode(context)) {
            return;
        }

        Log.i(TAG, "internalRun");
        KioskUtil.INSTANCE.startKioskMode(context);
    }

    /**
     * Both conditions must hold; the device-owner check runs first and short-circuits the
     * preference read.
     */
    private boolean isPossibleEnableKioskMode(Context context) {
        return ConnectEMMUtil.isInstanceDeviceOwner(context) && SharedPreferencesUtil.isPossibleEnableKioskMode(context);
    }

    @Override
    public void runAfterFeedback(final Context context) {

    }
}
