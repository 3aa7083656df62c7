package br.com.ralvalio.connectemm.manager.commands.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;

/**
 * Clears the system update policy that CommandAddSystemUpdateConfiguration set.
 */
public class CommandRemoveSystemUpdateConfiguration extends CommandBase {

    @Override
    protected void internalRun(Context context) {
        if (!ConnectEMMUtil.isInstanceDeviceOwner(context)) {
            return;
        }
        ConnectEMMUtil.getDevicePolicyManager(context).setSystemUpdatePolicy(ConnectEMMUtil.getAdminComponentName(context), null);
    }

    @Override
    public void runAfterFeedback(Context context) {

    }
}
