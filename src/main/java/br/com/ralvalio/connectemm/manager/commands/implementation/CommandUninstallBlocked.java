/*
 * Reads the command name and a package list from the command data. For each package that
 * CommandUtil parses out of the list, it sets the uninstall-blocked flag through
 * DevicePolicyManager, using this app's admin component.
 */
package br.com.ralvalio.connectemm.manager.commands.implementation;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.manager.commands.CommandEnum;
import br.com.ralvalio.connectemm.util.CommandUtil;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;

/**
 * UNINSTALL_BLOCKED keeps the user from uninstalling the given packages;
 * UNINSTALL_UNBLOCKED_FOR_DELETE_APP allows it again. The command name tells the two apart.
 */
public class CommandUninstallBlocked extends CommandBase {

    private static final String TAG = "#EMM CmdUninstallBlk";
    private static final String KEY_PACKAGES = "packages";

    @Override
    protected void internalRun(Context context) {
        // Any other command name, or none at all, gives false, so the packages are unblocked.
        boolean blocked = CommandEnum.UNINSTALL_BLOCKED.name().equals(getData().get("command"));
        DevicePolicyManager devicePolicyManager = ConnectEMMUtil.getDevicePolicyManager(context);
        ComponentName admin = ConnectEMMUtil.getAdminComponentName(context);
        for (String packageName : CommandUtil.convertPackagesStringToSet(TAG, getData().get(KEY_PACKAGES))) {
            // setUninstallBlocked requires the admin to be device or profile owner, or it throws
            // SecurityException. That exception ends the loop, and packages already handled keep
            // their new flag.
            devicePolicyManager.setUninstallBlocked(admin, packageName, blocked);
        }
    }

    @Override
    public void runAfterFeedback(Context context) {

    }
}
