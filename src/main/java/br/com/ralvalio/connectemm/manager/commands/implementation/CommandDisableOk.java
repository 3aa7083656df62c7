package br.com.ralvalio.connectemm.manager.commands.implementation;

import android.content.Context;
import android.content.Intent;

import br.com.ralvalio.connectemm.manager.commands.CommandBase;

/**
 * Tells the main screen that the duplicate instance was disabled, so provisioning can end.
 */
public class CommandDisableOk extends CommandBase {

    public static final String DISABLE_OK_ACTION = "br.com.ralvalio.connectmdm.DISABLE_OK_ACTION";

    @Override
    protected void internalRun(Context context) {
        context.sendBroadcast(new Intent(DISABLE_OK_ACTION).setPackage(context.getPackageName()));
    }

    @Override
    public void runAfterFeedback(Context context) {

    }
}
