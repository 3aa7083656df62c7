package br.com.ralvalio.connectemm.manager.commands.implementation;

import android.content.Context;
import android.text.TextUtils;

import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.receiver.AlarmBroadcastReceiver;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;
import br.com.ralvalio.connectemm.util.TimeFenceUtil;

import java.util.ArrayList;

/**
 * Removes the time fence: its alarms are cancelled, the apps it hid are shown again, and it is
 * no longer applied at boot.
 */
public class CommandRemoveTimeFence extends CommandBase {

    @Override
    protected void internalRun(Context context) {
        if (!TextUtils.isEmpty(SharedPreferencesUtil.getJsonTimeFence(context))) {
            TimeFenceUtil.removeCurrentTimeFence(context);
        }
        SharedPreferencesUtil.saveJsonTimeFence(context, "");
    }

    @Override
    public void runAfterFeedback(Context context) {

    }

    public static void tryEnableAllApps(Context context) {
        AlarmBroadcastReceiver.timeFenceStart(context, new ArrayList<>(SharedPreferencesUtil.getPackagesHiddenByTimeFence(context)));
    }
}
