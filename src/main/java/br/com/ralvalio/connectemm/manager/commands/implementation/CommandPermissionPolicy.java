package br.com.ralvalio.connectemm.manager.commands.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;

/**
 * Sets how runtime permission requests are answered: 0 prompt, 1 grant, 2 deny, the numbers of
 * CommandApplicationPermission.
 */
public class CommandPermissionPolicy extends CommandBase {

    private static final String KEY_PERMISSION_POLICY = "permissionPolicy";

    @Override
    protected void internalRun(Context context) {
        int policy = Integer.parseInt(getData().get(KEY_PERMISSION_POLICY));
        ConnectEMMUtil.getDevicePolicyManager(context).setPermissionPolicy(ConnectEMMUtil.getAdminComponentName(context), policy);
    }

    @Override
    public void runAfterFeedback(Context context) {

    }
}
