package br.com.ralvalio.connectemm.manager.commands.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.NotificationUtil;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;

import java.util.HashSet;

/**
 * Clears what CommandAddKioskConfiguration stored and leaves a running kiosk, as
 * CommandLeaveKioskMode does.
 */
public class CommandRemoveKioskConfiguration extends CommandBase {

    @Override
    protected void internalRun(Context context) {
        if (!ConnectEMMUtil.isInstanceDeviceOwner(context)) {
            return;
        }
        SharedPreferencesUtil.setPossibleEnableKioskMode(context, false);
        SharedPreferencesUtil.setPackagesModeKiosk(context, new HashSet<>());
        SharedPreferencesUtil.setExternalPackagesModeKiosk(context, new HashSet<>());
        SharedPreferencesUtil.setBackgroundPackagesModeKiosk(context, new HashSet<>());
        SharedPreferencesUtil.setLeaveCodeKioskMode(context, "");
        SharedPreferencesUtil.setNeedStartKioskAfterBoot(context, false);
        SharedPreferencesUtil.setPossibleEnableWifi(context, false);
        SharedPreferencesUtil.setPossibleEnableBluetooth(context, false);
        SharedPreferencesUtil.setPossibleEnableMobile(context, false);
        SharedPreferencesUtil.setEnableSyncButton(context, false);
        SharedPreferencesUtil.setPossibleOpenCorporateStoreInKioskMode(context, false);
        SharedPreferencesUtil.setPossibleOpenPlayStoreInKioskMode(context, false);
        NotificationUtil.cancelNotifications(context, NotificationUtil.NOTIFICATION_NEED_ENABLE_MODE_KIOSK);
        if (SharedPreferencesUtil.isRunnningKioskMode(context)) {
            new CommandLeaveKioskMode().internalRun(context);
        }
    }

    @Override
    public void runAfterFeedback(Context context) {

    }
}
