/*
 * Locks the screen through the DevicePolicyManager from ConnectEMMUtil. When ConnectEMMUtil also
 * returns a parent-profile instance, it locks through that one too; with no policy manager nothing
 * happens.
 */
package br.com.ralvalio.connectemm.manager.commands.implementation;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;

public class CommandLock extends CommandBase {

    @Override
    public void internalRun(Context context) {
        DevicePolicyManager devicePolicyManager = ConnectEMMUtil.getDevicePolicyManager(context);
        if (devicePolicyManager != null) {
            // The parent instance is fetched first, and the first lockNow runs even when it is
            // null.
            DevicePolicyManager parentDevicePolicyManager = ConnectEMMUtil.getParentProfileInstance(devicePolicyManager, context);
            devicePolicyManager.lockNow();
            if (parentDevicePolicyManager != null) {
                parentDevicePolicyManager.lockNow();
            }
        }
    }

    @Override
    public void runAfterFeedback(Context context) {

    }
}
