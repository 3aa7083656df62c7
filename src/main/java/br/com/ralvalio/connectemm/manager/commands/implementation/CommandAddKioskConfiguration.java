/*
 * Applies a kiosk-mode configuration command, but only when the app is device owner. It reads the
 * leave code, ten boolean flags and three package lists from the command data and writes each one
 * through SharedPreferencesUtil. The app's own package, and the Play Store package when allowed,
 * are added to the kiosk package set. Once everything is saved, it starts kiosk mode if
 * auto-activation is requested, and if kiosk mode is already running it informs the activity of a
 * package change. runAfterFeedback is empty.
 */
package br.com.ralvalio.connectemm.manager.commands.implementation;

import android.content.Context;
import android.util.Log;

import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.util.CommandUtil;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.KioskUtil;
import br.com.ralvalio.connectemm.util.NotificationUtil;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CommandAddKioskConfiguration extends CommandBase {

    private static final String TAG = "#EMM CmmndMdKsk";

    private static final String KIOSK_AUTO_ACTIVE = "kioskAutoActive";
    private static final String EXTERNAL_APPLICATION = "externalApplications";
    private static final String APPLICATIONS = "applications";
    private static final String BACKGROUND_APPLICATIONS = "backgroundApplications";

    private static final String KEY_BUTTONS_HOME_AND_BACK = "buttonsHomeAndBack";
    private static final String KIOSK_MODE_NOTIFICATIONS = "kioskModeNotifications";
    private static final String KEY_LEAVE_CODE = "leaveCode";
    private static final String MOBILE_CONFIGURATION_ACTIVE = "mobileNetworkActive";
    private static final String WIFI_CONFIGURATION_ACTIVE = "wifiConfigurationActive";
    private static final String BLUETOOTH_CONFIGURATION_ACTIVE = "bluetoothConfigurationActive";
    private static final String PLAY_STORE_ACTIVE = "playStoreActive";
    private static final String CORPORATE_STORE_ACTIVE = "corporateStoreActive";
    private static final String ENABLE_SYNC_BUTTON = "enableSyncButton";
    private static final String KIOSK_TURN_ON_AUTO_ACTIVE = "kioskTurnOnAutoActive";


    @Override
    public void internalRun(Context context) {
        // Without device-owner status the command returns before touching any stored setting, so
        // whatever was stored before stays in effect.
        if (!ConnectEMMUtil.isInstanceDeviceOwner(context)) {
            return;
        }

        Map data = getData();
        Log.i(TAG, "data " + data);

        // The leave code is stored as received; if the key is absent, null is passed to the
        // setter.
        String leaveCode = (String) data.get(KEY_LEAVE_CODE);
        SharedPreferencesUtil.setLeaveCodeKioskMode(context, leaveCode);

        boolean buttonsHomeAndBackAvailable = CommandUtil.getBooleanValuebyKey(getData(), KEY_BUTTONS_HOME_AND_BACK);
        boolean kioskModeNotificationsAvailable = CommandUtil.getBooleanValuebyKey(getData(), KIOSK_MODE_NOTIFICATIONS);
        boolean possibleOpenCorporateStoreInKioskMode = CommandUtil.getBooleanValuebyKey(getData(), CORPORATE_STORE_ACTIVE);
        boolean possibleOpenPlayStoreInKioskMode = CommandUtil.getBooleanValuebyKey(getData(), PLAY_STORE_ACTIVE);
        // kioskAutoActive controls the immediate start below, while kioskTurnOnAutoActive is the
        // separate flag stored for starting after boot.
        boolean possibleToActiveKioskMode = CommandUtil.getBooleanValuebyKey(getData(), KIOSK_AUTO_ACTIVE);
        boolean possibleTurnOnKioskMode = CommandUtil.getBooleanValuebyKey(getData(), KIOSK_TURN_ON_AUTO_ACTIVE);
        boolean connectModeConfigurationEnabled = CommandUtil.getBooleanValuebyKey(getData(), MOBILE_CONFIGURATION_ACTIVE);
        boolean connectWifiConfigurationEnabled = CommandUtil.getBooleanValuebyKey(getData(), WIFI_CONFIGURATION_ACTIVE);
        boolean connectBluetoothConfigurationEnabled = CommandUtil.getBooleanValuebyKey(getData(), BLUETOOTH_CONFIGURATION_ACTIVE);
        boolean possibleEnableSyncButton = CommandUtil.getBooleanValuebyKey(getData(), ENABLE_SYNC_BUTTON);
        Set<String> setBackgroundPackages =
                CommandUtil.convertPackagesStringToSet(TAG, (String) getData().get(BACKGROUND_APPLICATIONS));
        Set<String> setExternalPackagesModeKiosk =
                CommandUtil.convertPackagesStringToSet(TAG, (String) getData().get(EXTERNAL_APPLICATION));

        Set<String> setPackages
                = CommandUtil.convertPackagesStringToSet(TAG, (String) getData().get(APPLICATIONS));

        Log.i(TAG, "kioskPackages " + setPackages);

        // The list is copied into a new HashSet so the app's own package can be added to it, and
        // duplicates collapse; for example, a list giving {app.a} with the Play Store allowed is
        // stored as {app.a, own package, com.android.vending}.
        Set<String> mHashSet = new HashSet<>(setPackages);
        mHashSet.add(context.getPackageName());
        if (possibleOpenPlayStoreInKioskMode) {
            String PACKAGE_GOOGLE_PLAY_STORE = "com.android.vending";
            mHashSet.add(PACKAGE_GOOGLE_PLAY_STORE);
        }

        // Resets the need-leave flag to false before the new lists are saved.
        SharedPreferencesUtil.setNeedLeaveKioskMode(context, false);
        SharedPreferencesUtil.setPackagesModeKiosk(context, mHashSet);
        SharedPreferencesUtil.setExternalPackagesModeKiosk(context, setExternalPackagesModeKiosk);
        SharedPreferencesUtil.setBackgroundPackagesModeKiosk(context, setBackgroundPackages);
        // Kiosk mode is marked as allowed on every run of this command, independent of the
        // received flags.
        SharedPreferencesUtil.setPossibleEnableKioskMode(context, true);
        SharedPreferencesUtil.setPossibleEnableWifi(context, connectWifiConfigurationEnabled);
        SharedPreferencesUtil.setPossibleEnableBluetooth(context, connectBluetoothConfigurationEnabled);
        SharedPreferencesUtil.setEnableSyncButton(context, possibleEnableSyncButton);
        SharedPreferencesUtil.setPossibleOpenCorporateStoreInKioskMode(context, possibleOpenCorporateStoreInKioskMode);
        SharedPreferencesUtil.setPossibleOpenPlayStoreInKioskMode(context, possibleOpenPlayStoreInKioskMode);
        SharedPreferencesUtil.setPossibleEnableMobile(context, connectModeConfigurationEnabled);
        NotificationUtil.createNotificationModeKiosk(context);
        Log.i(TAG, "internalRun: buttonsHomeAndBackAvailable " + buttonsHomeAndBackAvailable);
        SharedPreferencesUtil.setButtonsHomeAndBackAvailable(context, buttonsHomeAndBackAvailable);
        SharedPreferencesUtil.setKioskModeNotificationsAvailable(context, kioskModeNotificationsAvailable);

        // The long power button is always enabled here; it is not taken from the command data.
        SharedPreferencesUtil.setLongPowerButtonEnabled(context, true);

        SharedPreferencesUtil.setNeedStartKioskAfterBoot(context, possibleTurnOnKioskMode);

        // An immediate start needs both the auto-activate flag and the stored allow flag, which
        // was written as true a few lines above.
        if (possibleToActiveKioskMode && SharedPreferencesUtil.isPossibleEnableKioskMode(context)) {
            KioskUtil.INSTANCE.startKioskMode(context);
        }

        // This runs only after all lists and flags are saved; the activity is informed of a
        // package change with a null argument.
        if (SharedPreferencesUtil.isRunnningKioskMode(context)) {
            ConnectEMMUtil.informActivityAboutPackageModify(context, null);
        }

    }

    @Override
    public void runAfterFeedback(Context context) {

    }

}
