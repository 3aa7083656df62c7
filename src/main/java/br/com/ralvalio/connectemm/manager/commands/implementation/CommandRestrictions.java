/*
 * Applies a device-policy command: internalRun reads a string map of flags from getData, turns
 * each flag into a field, then pushes the fields out as user restrictions, DevicePolicyManager
 * calls, shared preferences and runtime broadcast receivers. The fields and mContext are all set
 * at the start of internalRun, and the private helpers read them instead of taking parameters, so
 * none of them gives a meaningful result before internalRun has filled them. Factory-reset
 * protection accounts go into the application restrictions of the Google Play services package,
 * followed by a broadcast to that package. On Android P and later a flag either installs one
 * override APN or removes every override this admin holds. The Wi-Fi and Bluetooth receivers live
 * in static fields and are registered only while those fields are still null.
 */
package br.com.ralvalio.connectemm.manager.commands.implementation;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.UserManager;
import android.telephony.data.ApnSetting;
import android.text.TextUtils;
import android.util.Log;

import br.com.ralvalio.connectemm.BuildConfig;
import br.com.ralvalio.connectemm.ConnectEMMDeviceAdminReceiver;
import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.receiver.BluetoothReceiver;
import br.com.ralvalio.connectemm.receiver.WifiReceiver;
import br.com.ralvalio.connectemm.util.CommandUtil;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

/**
 * A CommandBase whose work all happens in internalRun; runAfterFeedback does nothing.
 */
public class CommandRestrictions extends CommandBase {
    private static final String TAG = "#EMM CommandRstrctons";

    private static final String GMSCORE_PACKAGE  = "com.google.android.gms";
    /**
     * Key in the Play services restrictions bundle that holds the array of accounts allowed after
     * a reset, written only by addRestrictionOnGMS.
     */
    private static final String FACTORY_RESET_PROTECTION_ADMIN = "factoryResetProtectionAdmin";
    /**
     * Boolean key in the same bundle: set to false when accounts are supplied and to true when the
     * account list is empty or missing.
     */
    public static final String DISABLE_FACTORY_RESET_PROTECTION_ADMIN = "disableFactoryResetProtectionAdmin";
    /**
     * Action of the broadcast sent to the Play services package after either change to its
     * restrictions bundle.
     */
    private static final String BROADCAST_ACTION_FRP_CONFIG_CHANGED = "com.google.android.gms.auth.FRP_CONFIG_CHANGED";
    private Context mContext;
    /**
     * Raw command data from getData, re-read on every internalRun; the values are strings parsed
     * by CommandUtil.
     */
    private Map<String, String> values;

    /**
     * Keys expected in the command data; each maps to one boolean field below, except
     * allowedAccountsHardReset, which holds comma-separated text.
     */
    private static final String KEY_DISABLE_WIFI = "disableWifi";
    private static final String KEY_DISABLE_BLUETOOTH = "disableBluetooth";
    private static final String KEY_DISALLOW_GPS = "disallowGps";
    private static final String KEY_DISALLOW_DATE_TIME = "disallowDateTime";
    private static final String KEY_DISALLOW_USB = "disallowUsb";
    private static final String KEY_DISALLOW_AIRPLANE_MODE = "disallowAirplaneMode";
    private static final String KEY_ALLOW_DEBUGGING = "allowDebugging";
    private static final String KEY_FORCE_SCREEN_POWER_WIRELESS = "forceScreenPowerWireless";
    private static final String KEY_FORCE_SCREEN_POWER_AC = "forceScreenPowerAC";
    private static final String KEY_FORCE_SCREEN_POWER_USB = "forceScreenPowerUSB";
    private static final String KEY_DISALLOW_CONFIG_MOBILE_NETWORKS = "disallowConfigMobileNetworks";
    private static final String KEY_DISALLOW_SAFE_BOOT = "disallowSafeBoot";
    private static final String KEY_DISALLOW_SET_USER_ICON = "disallowUserIcon";
    private static final String KEY_DISALLOW_SHARE_INTO_MANAGED_PROFILE = "disallowShareIntoManagedProfile";
    private static final String KEY_DISALLOW_SET_WALLPAPER = "disallowSetWallpaper";
    private static final String KEY_DISALLOW_MODIFY_ACCOUNTS = "disallowModifyAccounts";
    private static final String KEY_ALLOW_INSTALL_UNKNOWN_SOURCES = "allowInstallUnknownSources";
    private static final String KEY_DISALLOW_CONFIG_TETHERING = "disallowConfigTethering";
    private static final String KEY_FORCE_AUTOTIME = "forceAutoTime";
    private static final String KEY_DISALLOW_CONTENT_CAPTURE = "disallowContentCaptures";
    private static final String KEY_DISALLOW_NETWORK_RESET = "disallowNetworkReset";
    private static final String KEY_ALLOWED_ACCOUNTS_HARD_RESET = "allowedAccountsHardReset";
    private static final String KEY_DISALLOW_BLUETOOTH_SHARING = "disallowBluetoothSharing";
    private static final String KEY_DISALLOW_OUTGOING_BEAM = "disallowOutgoingBeam";
    private static final String KEY_ALLOW_ADD_ACCOUNTS_TO_PLAYSTORE = "allowAddAccountsToPlayStore";
    private static final String KEY_DISABLE_MOBILE_SETTINGS_BY_DEFAULT_APN = "disableMobileSettingsByDefaultApn";
    public static final String KEY_DISALLOW_CAMERA = "disallowCamera";
    public static final String KEY_DISALLOW_CAMERA_TOGGLE = "disallowCameraToggle";
    public static final String KEY_DISALLOW_MICROPHONE_TOGGLE = "disallowMicrophoneToggle";
    public static final String KEY_DISALLOW_UNMUTE_MICROPHONE = "disallowUnmuteMicrophone";

    private boolean disableWifi;
    private boolean disableBluetooth;
    /**
     * Holds the negation of the disallowGps flag, so it is false only when that flag reads true.
     */
    private boolean allowGpsConfig;
    private boolean disallowDateTime;
    private boolean disallowUsb;
    private boolean disallowAirplaneMode;
    private boolean allowDebugging;
    private boolean forceScreenPowerWireless;
    private boolean forceScreenPowerAC;
    private boolean forceScreenPowerUSB;
    private boolean disallowConfigMobileNetworks;
    private boolean disallowContentCaptures;
    private boolean disallowSafeBoot;
    private boolean disallowUserIcon;
    private boolean disallowShareIntoManagedProfile;
    private boolean disallowSetWallpaper;
    private boolean disallowModifyAccounts;
    private boolean allowInstallUnknownSources;
    private boolean disallowConfigTethering;
    private boolean forceAutoTime;
    private boolean disallowNetworkReset;
    private String[] allowedAccountsHardReset;
    private boolean disallowBluetoothSharing;
    private boolean disallowOutgoingBeam;
    private boolean allowAddAccountsToPlayStore;
    private boolean disableMobileSettingsByDefaultApn;
    private boolean disallowCamera;
    private boolean disallowUnmuteMicrophone;
    private boolean disallowCameraToggle;
    private boolean disallowMicrophoneToggle;

    /**
     * Leaves mContext null, so disableRestrictionOnGSM, the one public helper, needs either
     * internalRun to have run first or the other constructor.
     */
    public CommandRestrictions() {}

    public CommandRestrictions(Context context) {
        this.mContext = context;
    }

    /**
     * Applies the flags in a fixed order: factory-reset protection first, then Play Store account
     * handling only if its key is present, and the common restrictions last.
     */
    @Override
    public void internalRun(Context context) {
        DevicePolicyManager policyManager = (DevicePolicyManager) context
                .getSystemService(Context.DEVICE_POLICY_SERVICE);

        ComponentName devAdminReceiver = ConnectEMMDeviceAdminReceiver
                .getComponentName(context);

        // Set before any helper runs, because the helpers read this field and not the context
        // parameter.
        mContext = context;
        values = getData();

        Log.i(TAG, "internalRun: "+getData());

        disableWifi = CommandUtil.getBooleanValuebyKey(values, KEY_DISABLE_WIFI);
        disableBluetooth = CommandUtil.getBooleanValuebyKey(values, KEY_DISABLE_BLUETOOTH);
        disallowDateTime = CommandUtil.getBooleanValuebyKey(values, KEY_DISALLOW_DATE_TIME);
        disallowUsb = CommandUtil.getBooleanValuebyKey(values, KEY_DISALLOW_USB);
        disallowAirplaneMode = CommandUtil.getBooleanValuebyKey(values, KEY_DISALLOW_AIRPLANE_MODE);
        // Inverted on reading and inverted again when stored as the GPS block, so disallowGps true
        // ends up as blocked true.
        allowGpsConfig = !CommandUtil.getBooleanValuebyKey(values, KEY_DISALLOW_GPS);
        allowDebugging = CommandUtil.getBooleanValuebyKey(values, KEY_ALLOW_DEBUGGING);
        forceScreenPowerWireless = CommandUtil.getBooleanValuebyKey(values, KEY_FORCE_SCREEN_POWER_WIRELESS);
        forceScreenPowerAC = CommandUtil.getBooleanValuebyKey(values, KEY_FORCE_SCREEN_POWER_AC);
        forceScreenPowerUSB = CommandUtil.getBooleanValuebyKey(values, KEY_FORCE_SCREEN_POWER_USB);
        disallowConfigMobileNetworks = CommandUtil.getBooleanValuebyKey(values, KEY_DISALLOW_CONFIG_MOBILE_NETWORKS);
        disallowContentCaptures = CommandUtil.getBooleanValuebyKey(values, KEY_DISALLOW_CONTENT_CAPTURE);
        disallowSafeBoot = CommandUtil.getBooleanValuebyKey(values, KEY_DISALLOW_SAFE_BOOT);
        disallowUserIcon = CommandUtil.getBooleanValuebyKey(values, KEY_DISALLOW_SET_USER_ICON);
        disallowShareIntoManagedProfile = CommandUtil.getBooleanValuebyKey(values, KEY_DISALLOW_SHARE_INTO_MANAGED_PROFILE);
        disallowSetWallpaper = CommandUtil.getBooleanValuebyKey(values, KEY_DISALLOW_SET_WALLPAPER);
        disallowModifyAccounts = CommandUtil.getBooleanValuebyKey(values, KEY_DISALLOW_MODIFY_ACCOUNTS);
        allowInstallUnknownSources = CommandUtil.getBooleanValuebyKey(values, KEY_ALLOW_INSTALL_UNKNOWN_SOURCES);
        disallowConfigTethering = CommandUtil.getBooleanValuebyKey(values, KEY_DISALLOW_CONFIG_TETHERING);
        forceAutoTime = CommandUtil.getBooleanValuebyKey(values, KEY_FORCE_AUTOTIME);
        disallowNetworkReset = CommandUtil.getBooleanValuebyKey(values, KEY_DISALLOW_NETWORK_RESET);
        disallowBluetoothSharing = CommandUtil.getBooleanValuebyKey(values, KEY_DISALLOW_BLUETOOTH_SHARING);
        disallowOutgoingBeam = CommandUtil.getBooleanValuebyKey(values, KEY_DISALLOW_OUTGOING_BEAM);
        disableMobileSettingsByDefaultApn = CommandUtil.getBooleanValuebyKey(values, KEY_DISABLE_MOBILE_SETTINGS_BY_DEFAULT_APN);
        disallowCamera = CommandUtil.getBooleanValuebyKey(values, KEY_DISALLOW_CAMERA);
        disallowUnmuteMicrophone = CommandUtil.getBooleanValuebyKey(values, KEY_DISALLOW_UNMUTE_MICROPHONE);
        disallowCameraToggle = CommandUtil.getBooleanValuebyKey(values, KEY_DISALLOW_CAMERA_TOGGLE);
        disallowMicrophoneToggle = CommandUtil.getBooleanValuebyKey(values, KEY_DISALLOW_MICROPHONE_TOGGLE);

        // Read as raw text, not through the boolean parser, because it holds a list.
        String allowedAccounts = values.get(KEY_ALLOWED_ACCOUNTS_HARD_RESET);

        // An absent key and an empty string both take the else branch, so every run of this
        // command sets factory-reset protection either on or off.
        if (!TextUtils.isEmpty(allowedAccounts)) {
            // The regex splits on commas and drops the spaces around them: "acct1 , acct2" becomes
            // ["acct1", "acct2"]. Spaces before the first entry are kept, and a trailing comma
            // gives no empty last entry.
            allowedAccountsHardReset = allowedAccounts.split("\\s*,\\s*");
            addRestrictionOnGMS(allowedAccountsHardReset);
        } else {
            disableRestrictionOnGSM();
        }

        // When the key is missing the Play Store account state is left as it was; when present,
        // true removes the restriction and false creates the restriction account.
        if (values.containsKey(KEY_ALLOW_ADD_ACCOUNTS_TO_PLAYSTORE)) {
            allowAddAccountsToPlayStore = CommandUtil.getBooleanValuebyKey(values, KEY_ALLOW_ADD_ACCOUNTS_TO_PLAYSTORE);
            applyRestrictionsGP();
        }

        applyCommonRestrictions(policyManager, devAdminReceiver);
    }

    /**
     * Reads allowAddAccountsToPlayStore, so it must run after internalRun has set that field.
     */
    private void applyRestrictionsGP() {
        Log.i(TAG, "applyRestrictionsGP ");

        if (allowAddAccountsToPlayStore) {
            CommandAddAccountRestrictionGP.removeRestrictionOnGP(mContext);
        } else {
            ConnectEMMUtil.createCommandRestrictionsAccount(mContext);
        }
    }

    /**
     * Each setUserRestriction call passes the flag itself, so a false value lifts a restriction
     * just as a true value sets it. The version checks leave the newer restrictions untouched on
     * older releases.
     */
    private void applyCommonRestrictions(DevicePolicyManager policyManager, ComponentName devAdminReceiver) {
        Log.i(TAG, "applyCommonRestrictions ");

        // Wi-Fi, Bluetooth and GPS state is stored first; handleGpsBlock receives only the
        // context, so it runs after setGpsBlocked has saved the value.
        SharedPreferencesUtil.setDisableWifi(mContext,disableWifi);
        SharedPreferencesUtil.setDisableBluetooth(mContext,disableBluetooth);
        WifiReceiver.setWifiStatus(mContext, disableWifi);
        SharedPreferencesUtil.setGpsBlocked(mContext, !allowGpsConfig);
        ConnectEMMUtil.handleGpsBlock(mContext);

        // Receivers are registered only when a flag disables the radio; a false flag does not
        // unregister a receiver already registered by an earlier run.
        if (disableWifi) {
            Log.i(TAG, "disableWifi ");

            registerWifiReceiver(mContext);
        }

        if (disableBluetooth) {
            Log.i(TAG, "disableBluetooth ");

            // The flag is always true on this path, because the branch is entered only when
            // disableBluetooth is set.
            BluetoothReceiver.setBluetoothDisable(disableBluetooth);
            registerBluetoohReceiver(mContext);
        }

        // Android R and later use setAutoTimeEnabled and earlier releases use setAutoTimeRequired,
        // both fed the same forceAutoTime flag.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            policyManager.setAutoTimeEnabled(devAdminReceiver, forceAutoTime);
        }else{
            policyManager.setAutoTimeRequired(devAdminReceiver, forceAutoTime);
        }

        // The one disableWifi flag drives both the stored Wi-Fi state above and the
        // DISALLOW_CONFIG_WIFI restriction.
        ConnectEMMUtil.setUserRestriction(UserManager.DISALLOW_CONFIG_WIFI, disableWifi, mContext);
        ConnectEMMUtil.setUserRestriction(UserManager.DISALLOW_USB_FILE_TRANSFER, disallowUsb, mContext);
        // Allow-style flags are negated: allowDebugging true lifts DISALLOW_DEBUGGING_FEATURES and
        // false sets it. allowInstallUnknownSources works the same way two lines below.
        ConnectEMMUtil.setUserRestriction(UserManager.DISALLOW_DEBUGGING_FEATURES, !allowDebugging, mContext);
        ConnectEMMUtil.setUserRestriction(UserManager.DISALLOW_CONFIG_MOBILE_NETWORKS, disallowConfigMobileNetworks, mContext);
        ConnectEMMUtil.setUserRestriction(UserManager.DISALLOW_MODIFY_ACCOUNTS, disallowModifyAccounts, mContext);
        ConnectEMMUtil.setUserRestriction(UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES, !allowInstallUnknownSources, mContext);
        ConnectEMMUtil.setUserRestriction(UserManager.DISALLOW_CONFIG_TETHERING, disallowConfigTethering, mContext);
        ConnectEMMUtil.setUserRestriction(UserManager.DISALLOW_OUTGOING_BEAM, disallowOutgoingBeam, mContext);
        // Cleared on every run, whatever the command data holds.
        ConnectEMMUtil.setUserRestriction(UserManager.DISALLOW_MOUNT_PHYSICAL_MEDIA, false, mContext);
        ConnectEMMUtil.setUserRestriction(UserManager.DISALLOW_CAMERA, disallowCamera, mContext);
        ConnectEMMUtil.setUserRestriction(UserManager.DISALLOW_UNMUTE_MICROPHONE, disallowUnmuteMicrophone, mContext);

        // Restrictions are grouped by the lowest API level that accepts them; each block runs on
        // that level and above.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Log.i(TAG, ">= Build.VERSION_CODES.M ");

            ConnectEMMUtil.setUserRestriction(UserManager.DISALLOW_SAFE_BOOT, disallowSafeBoot, mContext);
            ConnectEMMUtil.setUserRestriction(UserManager.DISALLOW_NETWORK_RESET, disallowNetworkReset, mContext);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            Log.i(TAG, ">= Build.VERSION_CODES.N ");

            ConnectEMMUtil.setUserRestriction(UserManager.DISALLOW_SET_WALLPAPER, disallowSetWallpaper, mContext);
            ConnectEMMUtil.setUserRestriction(UserManager.DISALLOW_SET_USER_ICON, disallowUserIcon, mContext);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            Log.i(TAG, ">= Build.VERSION_CODES.O ");

            ConnectEMMUtil.setUserRestriction(UserManager.DISALLOW_BLUETOOTH_SHARING, disallowBluetoothSharing, mContext);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            Log.i(TAG, ">= Build.VERSION_CODES.P ");

            ConnectEMMUtil.setUserRestriction(UserManager.DISALLOW_CONFIG_DATE_TIME, disallowDateTime, mContext);
            ConnectEMMUtil.setUserRestriction(UserManager.DISALLOW_AIRPLANE_MODE, disallowAirplaneMode, mContext);

            // Set only when this app owns a work profile, and skipped wherever
            // isSamsungWithAndroid11 returns true.
            if (ConnectEMMUtil.isInstanceOwnerWorkProfile(mContext)) {
                if (!isSamsungWithAndroid11())
                    ConnectEMMUtil.setUserRestriction(UserManager.DISALLOW_SHARE_INTO_MANAGED_PROFILE, disallowShareIntoManagedProfile, mContext);
            }

            // Inside the P block because ApnSetting and the override-APN calls need API 28.
            // configureMobileData catches its own exceptions, so the restrictions after it still
            // apply.
            configureMobileData(disableMobileSettingsByDefaultApn);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            Log.i(TAG, ">= Build.VERSION_CODES.Q ");

            ConnectEMMUtil.setUserRestriction(UserManager.DISALLOW_CONTENT_CAPTURE, disallowContentCaptures, mContext);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            Log.i(TAG, ">= Build.VERSION_CODES.S ");

            ConnectEMMUtil.setUserRestriction(UserManager.DISALLOW_CAMERA_TOGGLE, disallowCameraToggle, mContext);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            Log.i(TAG, ">= Build.VERSION_CODES.S ");

            ConnectEMMUtil.setUserRestriction(UserManager.DISALLOW_MICROPHONE_TOGGLE, disallowMicrophoneToggle, mContext);
        }

        // These flags only ever store true; a false flag leaves any earlier true value in the
        // preferences.
        if (forceScreenPowerWireless) {
            Log.i(TAG, "forceScreenPowerWireless ");

            SharedPreferencesUtil.setNeedForceScreenByWireless(mContext, true);
        }

        if (forceScreenPowerAC) {
            Log.i(TAG, "forceScreenPowerAC ");

            SharedPreferencesUtil.setNeedForceScreenByPowerAC(mContext, true);
        }

        if (forceScreenPowerUSB) {
            Log.i(TAG, "forceScreenPowerUSB ");

            SharedPreferencesUtil.setNeedForceScreenByPowerUSB(mContext, true);
        }

        // Screen capture follows the content-capture flag and runs on every version, unlike the
        // DISALLOW_CONTENT_CAPTURE restriction, which needs Q or later.
        policyManager.setScreenCaptureDisabled(devAdminReceiver, disallowContentCaptures);

        Log.i(TAG, "applyCommonRestrictions: end");
    }

    /**
     * True only on API R or later when the upper-cased manufacturer string equals the checked
     * name, so differences in case do not matter.
     */
    private boolean isSamsungWithAndroid11() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R && android.os.Build.MANUFACTURER.toUpperCase().equals("SAMSUNG");
    }

    /**
     * True installs the fixed override APN and false removes every override. An exception from
     * either path is reported to Crashlytics only when the build config enables it; otherwise it
     * is dropped.
     */
    private void configureMobileData(boolean isUseDefaultApn) {
        try {
            if (isUseDefaultApn) {
                disableMobileSettingsByDefaultApn();
            } else {
                removeApnRestrictions();
            }
        } catch (Exception ex) {
            if (BuildConfig.CRASHLYTICS_ACTIVE) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
    }

    /**
     * Whichever branch runs, overrides are switched on afterwards. When several overrides exist,
     * only the first one is replaced.
     */
    private void disableMobileSettingsByDefaultApn() {
        Log.i(TAG, "disableMobileSettingsByCreateApn ");

        DevicePolicyManager mDPM = (DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName mAdminComponentName = ConnectEMMDeviceAdminReceiver.getComponentName(mContext);

        try {
            ApnSetting apnSetting = getDefaultApn();
            // An existing override is updated in place rather than added again, and
            // removeApnRestrictions clears every override this admin holds.
            List<ApnSetting> overrideApns = mDPM.getOverrideApns(mAdminComponentName);
            if (!overrideApns.isEmpty()) {
                mDPM.updateOverrideApn(mAdminComponentName, overrideApns.get(0).getId(), apnSetting);
            } else {
                int addResult = mDPM.addOverrideApn(mAdminComponentName, apnSetting);
                // addOverrideApn returns the new APN id, or a negative value when the insert
                // fails; the result is only logged.
                Log.i(TAG, "disableMobileSettingsByCreateApn result: " + addResult);
            }
            mDPM.setOverrideApnsEnabled(mAdminComponentName, true);
        } catch (Exception ex) {
            if (BuildConfig.CRASHLYTICS_ACTIVE) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
    }

    /**
     * Builds one APN for both default and MMS traffic from the fixed name. getByAddress wraps the
     * given name and bytes without a DNS lookup, and an UnknownHostException gives null.
     */
    private static ApnSetting getDefaultApn() {
        final String apnName = "mms.acme.example";
        InetAddress proxy;
        try {
            proxy = InetAddress.getByAddress(apnName, new byte[]{0, 0, 0, 0});
        } catch (UnknownHostException e) {
            if (BuildConfig.CRASHLYTICS_ACTIVE) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return null;
        }

        // The bitmask ORs both types, so this one entry serves data as well as MMS.
        return new ApnSetting.Builder()
                .setApnTypeBitmask( ApnSetting.TYPE_DEFAULT |
                        ApnSetting.TYPE_MMS)
                .setApnName("apn.emm" + apnName)
                .setEntryName("Acme EMM APN")
                .setMmsc(Uri.parse("http://mms." + apnName + ":8002"))
                .setMmsProxyAddress(proxy)
                .setMmsProxyPort(8799)
                .build();
    }

    /**
     * Overrides are switched off before they are deleted. removeResult stays true only if every
     * removal succeeds, and it is also true when there were none to remove.
     */
    private void removeApnRestrictions() {
        Log.i(TAG, "removeApnRestrictions ");

        DevicePolicyManager mDPM = (DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName mAdminComponentName = ConnectEMMDeviceAdminReceiver.getComponentName(mContext);
        mDPM.setOverrideApnsEnabled(mAdminComponentName, false);
        boolean removeResult = true;
        for (ApnSetting apn : mDPM.getOverrideApns(mAdminComponentName)) {
            removeResult &= mDPM.removeOverrideApn(mAdminComponentName, apn.getId());
        }
        Log.i(TAG, "removeApnRestrictions result: " + removeResult);
    }

    /**
     * Static, so one receiver instance is shared across command runs. Nothing in this class sets
     * these back to null, so each receiver is registered once while the class stays loaded.
     */
    private static WifiReceiver sWifiReceiver;
    private static BluetoothReceiver sBluetoothReceiver;

    private static void registerWifiReceiver(Context context) {
        Log.i(TAG, "registerWifiReceiver ");

        IntentFilter wifiIntentFilter = new IntentFilter();
        // Registered for the connectivity-change action only; the filter is built on every call
        // but used only on the first.
        wifiIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        if (sWifiReceiver == null) {
            sWifiReceiver = new WifiReceiver();
            // Registered on the application context, so it is not tied to the lifetime of the
            // context passed in.
            context.getApplicationContext().registerReceiver(sWifiReceiver, wifiIntentFilter);
        }
    }

    private static void registerBluetoohReceiver(Context context) {
        Log.i(TAG, "registerBluetoohReceiver ");

        IntentFilter bluetoothIntentFilter = new IntentFilter();
        // Covers connect and disconnect of remote devices plus adapter state and connection-state
        // changes.
        bluetoothIntentFilter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
        bluetoothIntentFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
        bluetoothIntentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        bluetoothIntentFilter.addAction("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED");

        if (sBluetoothReceiver == null) {
            sBluetoothReceiver = new BluetoothReceiver();
            context.getApplicationContext().registerReceiver(sBluetoothReceiver, bluetoothIntentFilter);
        }
    }

    /**
     * Reads the current Play services restrictions bundle, clears the disable flag, stores the
     * accounts and writes the bundle back, so any other keys already in it are kept. It then sets
     * DISALLOW_FACTORY_RESET and broadcasts the change.
     */
    private void addRestrictionOnGMS(String accounts[]) {
        Log.i(TAG, "enableRestrictionOnGSM: ");

        DevicePolicyManager manager = (DevicePolicyManager)
                mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);

        ComponentName deviceAdmin = ConnectEMMDeviceAdminReceiver.getComponentName(mContext);
        Bundle restrictionsBundle = manager.getApplicationRestrictions(deviceAdmin, GMSCORE_PACKAGE);
        restrictionsBundle.putBoolean(DISABLE_FACTORY_RESET_PROTECTION_ADMIN, false);
        restrictionsBundle.putStringArray(FACTORY_RESET_PROTECTION_ADMIN, accounts);
        // the returned bundle is a copy, so it has to be written back
        manager.setApplicationRestrictions(deviceAdmin, GMSCORE_PACKAGE, restrictionsBundle);

        try {
            // Only a NullPointerException is caught here; any other exception propagates out of
            // internalRun.
            manager.addUserRestriction(deviceAdmin, UserManager.DISALLOW_FACTORY_RESET);
        } catch (NullPointerException ex) {
            if (BuildConfig.CRASHLYTICS_ACTIVE) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }

        sendBroadcastFrpChanged();
    }

    /**
     * The reverse of addRestrictionOnGMS: it sets the disable flag and clears
     * DISALLOW_FACTORY_RESET but leaves any stored accounts array in the bundle. It uses mContext,
     * so it needs a context from the constructor or an earlier internalRun.
     */
    public void disableRestrictionOnGSM() {
        Log.i(TAG, "disableRestrictionOnGSM: ");

        DevicePolicyManager manager = (DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName deviceAdmin = ConnectEMMDeviceAdminReceiver.getComponentName(mContext);
        Bundle restrictionsBundle = manager.getApplicationRestrictions(deviceAdmin, GMSCORE_PACKAGE);
        restrictionsBundle.putBoolean(DISABLE_FACTORY_RESET_PROTECTION_ADMIN, true);
        manager.setApplicationRestrictions(deviceAdmin, GMSCORE_PACKAGE, restrictionsBundle);

        try {
            manager.clearUserRestriction(deviceAdmin, UserManager.DISALLOW_FACTORY_RESET);
        } catch (NullPointerException ex) {
            if (BuildConfig.CRASHLYTICS_ACTIVE) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
        sendBroadcastFrpChanged();
    }

    /**
     * The broadcast goes only to the Play services package, and FLAG_RECEIVER_FOREGROUND has it
     * delivered at foreground priority.
     */
    private void sendBroadcastFrpChanged() {
        Intent intent = new Intent(BROADCAST_ACTION_FRP_CONFIG_CHANGED);
        intent.setPackage(GMSCORE_PACKAGE);
        intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        mContext.sendBroadcast(intent);
    }

    /**
     * Nothing runs after feedback for this command.
     */
    @Override
    public void runAfterFeedback(Context context) {
    }
}
