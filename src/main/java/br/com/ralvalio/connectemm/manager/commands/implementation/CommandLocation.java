/*
 * Requests the device location and sends it through LocationUtil, unless the location-disclosure
 * flag in shared preferences is still set, in which case the command does nothing.
 */
package br.com.ralvalio.connectemm.manager.commands.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.util.LocationUtil;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;

public class CommandLocation extends CommandBase {

    private static final String TAG = "#EMM CmdLocation";
    private static final int LAST_LOCATION = 0;
    private Context mContext;

    @Override
    public void internalRun(Context mContext) {

        this.mContext = mContext;
        getLocation();
    }

    private void getLocation() {

        if (SharedPreferencesUtil.getShowLocationDivulgation(mContext)) {
            return;
        }

        LocationUtil.requestAndSendLocation(this.mContext);
    }

    @Override
    public void runAfterFeedback(Context context) {

    }
}
