package br.com.ralvalio.connectemm.manager.commands.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;

/**
 * Corporate wipe. The wipe itself runs in runAfterFeedback, so that on the command path the backend
 * has the acknowledgement before the device resets; as device owner wipeData factory-resets the
 * device, as profile owner it removes the work profile.
 */
public class CommandWipeCorp extends CommandBase {

    @Override
    protected void internalRun(Context context) {

    }

    @Override
    public void runAfterFeedback(Context context) {
        ConnectEMMUtil.getDevicePolicyManager(context).wipeData(0);
    }
}
