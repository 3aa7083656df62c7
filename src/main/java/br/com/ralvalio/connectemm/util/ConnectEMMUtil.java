/*
 * Static helpers for this device-policy app: identity and telephony lookups, owner and
 * provisioning checks through DevicePolicyManager, kiosk lock-task policies, bookkeeping of
 * package visibility, and reports to the backend. Network calls go through business/request
 * objects as RxJava observables on the io scheduler. Failed inventory reports and app add/remove
 * reports are serialized to JSON and queued as BackendRetry rows in EmmRepository. State shared
 * across calls lives in package sets backed by SharedPreferencesUtil, in a private kiosk
 * preferences file, and in the static retry delay that sendTokenNow and repeatCall double and
 * reset. Kiosk mode expects setDefaultKioskPolicies(true, ...) before (false, ...), because
 * turning on saves the restriction values that turning off restores.
 */
package br.com.ralvalio.connectemm.util;

import android.Manifest;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.UserManager;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.ralvalio.connectemm.BuildConfig;
import br.com.ralvalio.connectemm.ConnectEMMDeviceAdminReceiver;
import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.business.NewApplicationModelBusiness;
import br.com.ralvalio.connectemm.business.RefreshTokenModelBusiness;
import br.com.ralvalio.connectemm.business.RemoveApplicationModelBusiness;
import br.com.ralvalio.connectemm.business.implementation.InventoryModelBusinessImpl;
import br.com.ralvalio.connectemm.business.implementation.NewApplicationModelBusinessImpl;
import br.com.ralvalio.connectemm.business.implementation.RefreshTokenModelBusinessImpl;
import br.com.ralvalio.connectemm.business.implementation.RemoveApplicationModelBusinessImpl;
import br.com.ralvalio.connectemm.data.implementation.InventoryModelRequestImpl;
import br.com.ralvalio.connectemm.data.implementation.NewApplicationModelRequestImpl;
import br.com.ralvalio.connectemm.data.implementation.RefreshTokenModelRequestImpl;
import br.com.ralvalio.connectemm.data.implementation.RemoveApplicationModelRequestImpl;
import br.com.ralvalio.connectemm.exception.ServerErrorException;
import br.com.ralvalio.connectemm.manager.commands.CommandEnum;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandAddAccountRestrictionGP;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandApplicationPermission;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandSendRefreshToken;
import br.com.ralvalio.connectemm.model.CommandModel;
import br.com.ralvalio.connectemm.model.DeletedApplicationDTO;
import br.com.ralvalio.connectemm.model.InstalledApplicationDTO;
import br.com.ralvalio.connectemm.model.InventoryModel;
import br.com.ralvalio.connectemm.model.MessageModel;
import br.com.ralvalio.connectemm.model.RefreshTokenModel;
import br.com.ralvalio.connectemm.model.roomModels.AppModelPrivate;
import br.com.ralvalio.connectemm.model.roomModels.BackendRetry;
import br.com.ralvalio.connectemm.model.roomModels.MediaContentModel;
import br.com.ralvalio.connectemm.repository.EmmRepository;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.time.LocalDate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.ResponseBody;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.HttpException;
import retrofit2.Response;

/*
Métodos utilitários de uso comum no aplicativo.
 */
public class ConnectEMMUtil {

    public static final String PIN_CODE = "pin_code";
    /**
     * Package name used by the owner checks and set as the organization ID. The checks look for
     * this fixed name, not for the package of the running context.
     */
    public static final String THIS_DPC_PACKAGE_NAME = "br.com.ralvalio.connectemm.hom";
    public static final String TIME_INSTALL = "time_install";
    public static final String FIELD = "field";
    public static final String COMPANY_PIN = "companyPin";
    public static final String REQUIRED_FIELD_TYPES = "required_field_types";
    public static final String PROVISIONING = "provisioning";
    public static final String USER_NAME = "user_name";
    public static final String USER_LAST_NAME = "user_last_name";
    public static final String USER_EMAIL = "user_email";
    public static final String ENVIRONMENT_ID = "environment_id";
    public static final String ENVIRONMENT_PIN = "environment_pin";
    public static final String ENVIRONMENT_SERVER_URL = "environment_server_url";
    public static final String ENVIRONMENT_AUTH_SERVER_URL = "environment_auth_server_url";
    public static final String CREATED_AT = "created_at";
    public static final String COMMAND_UUID = "command_uuid";
    public static final String COMMAND_KEY = "command";
    public static final String ERROR_MESSAGE = "ErrorMessage";
    public static final String INSTANCIA_PAIR = "instancia_pair";
    public static final String TOKEN_FIREBASE = "firebase_token";
    /**
     * Prefix that getCorrectPackageName strips from package keys, so "app:com.example.mail"
     * becomes "com.example.mail".
     */
    public static final String APP_PREFIX = "app:";
    public static final String CURRENT_CARRIER_NETWORK = "current_carrier_network";
    public static final String ANDROID_PROVISIONING_TYPE = "android_provisioning_type";
    public static final String POSITIVO_CODE = "IBG0000";
    public static final String ANDROID_WORK_PROFILE = "ANDROID_WORK_PROFILE";
    public static final String ANDROID_DEDICATED_DEVICE = "ANDROID_DEDICATED_DEVICE";
    public static final String DEFAULT_GLOBAL_PASSWORD_MODE_KIOSK = "<KIOSK_DEFAULT_PASSWORD>";
    public static final String IS_CLIENT_USE_GOOGLE_PLAY = "is_client_use_google_play";
    public static final String MANUFACTURER_DEBUG = "";
    /**
     * Private preferences file where saveCurrentConfiguration records, for each kiosk restriction,
     * whether it was already set before kiosk mode, so restorePreviousConfiguration can put that
     * value back.
     */
    private static final String KIOSK_PREFERENCE_FILE = "kiosk_preference_file";
    private static final String TAG = "#EMM CnnctEMMUtl";
    /**
     * 512 * 1024 = 524288 bytes, the chunk size used to read a CA certificate stream into memory.
     */
    private static final int DEFAULT_BUFFER_SIZE = 512 * 1024;
    /**
     * Upper bound for the token retry delay: 1000 * 60 = 60000 ms.
     */
    private static final int DELAY_RETRY_MAX = 1000 * 60;
    /**
     * When this app is not device owner, setUserRestriction applies only the restrictions listed
     * here and skips every other one.
     */
    private static final List<String> restrictionsOnlyWorkProfile =
            Arrays.asList(UserManager.DISALLOW_SHARE_INTO_MANAGED_PROFILE);
    /**
     * Restrictions added on entering kiosk mode and set back to their saved values on leaving it.
     */
    private static final String[] KIOSK_USER_RESTRICTIONS = new String[]{UserManager.DISALLOW_SAFE_BOOT, UserManager.DISALLOW_ADD_USER};
    public static String EMPTY_STRING = "";
    /**
     * Retry delay in ms for sendTokenNow. repeatCall doubles it before each retry and a 200
     * response resets it to 500. Because it is static, every pending retry chain reads and changes
     * the same value.
     */
    private static int DELAY_RETRY = 500;
    /**
     * Wait in ms before the permission success toast is shown.
     */
    private static int DELAY_PERMISSION_SUCESS = 5000;

    ///////////////////////////////////////////////////////////////////////////
    // ID
    ///////////////////////////////////////////////////////////////////////////

    public static String getAndroidId(Context context) {
        // Reads ANDROID_ID from secure settings and logs it before returning it.
        String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.i("androidId", "androidId ---> " + androidID);
        return androidID;
    }

    /**
     * On Android 12 (S) and later it returns the enrollment-specific ID. That ID stays empty until
     * an organization ID is set, so when it is empty the method sets THIS_DPC_PACKAGE_NAME as the
     * organization ID and reads the ID again. Older versions get an empty string.
     */
    public static String getEnrollmentSpecificId(Context context) {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (devicePolicyManager.getEnrollmentSpecificId().isEmpty()) {
                devicePolicyManager.setOrganizationId(THIS_DPC_PACKAGE_NAME);
            }
            String enrollmentSpecificId = devicePolicyManager.getEnrollmentSpecificId();
            Log.i("SpecificID", "->->->" + enrollmentSpecificId);
            return enrollmentSpecificId;
        }
        return "";

    }

    /**
     * True when the platform reports THIS_DPC_PACKAGE_NAME as profile owner for the calling user.
     * Any exception from the query is recorded and yields false.
     */
    public static boolean isInstanceOwnerWorkProfile(Context context) {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        boolean isProfileOwnerApp = false;
        try {
            isProfileOwnerApp = devicePolicyManager
                    .isProfileOwnerApp(THIS_DPC_PACKAGE_NAME);
        } catch (Exception e) {
            if (BuildConfig.CRASHLYTICS_ACTIVE)
                FirebaseCrashlytics.getInstance().recordException(e);
        }
        return isProfileOwnerApp;
    }

    ///////////////////////////////////////////////////////////////////////////
    // TOKEN
    ///////////////////////////////////////////////////////////////////////////

    public static String getTimeNow() {
        // Joda LocalDateTime.toString gives an ISO-8601 local date-time of the form
        // yyyy-MM-ddTHH:mm:ss.SSS, with no zone.
        LocalDateTime localDateTime = new LocalDateTime();
        return localDateTime.toString();
    }

    /**
     * Builds an absolute expiry stamp: now plus expiresIn seconds, as an ISO-8601 string with the
     * zone offset. For expiresIn = 3600 the stamp lies one hour ahead of the call.
     */
    public static String getTimeTokenExpires(int expiresIn) {
        Date currentTime = new Date();
        DateTime dateTime = new DateTime(currentTime);
        return dateTime.plusSeconds(expiresIn).toString();
    }

    /**
     * An empty stored stamp counts as expired, which forces a new token. Otherwise the token is
     * expired only once the stored instant lies strictly before now, so a stamp equal to now is
     * still valid.
     */
    public static boolean tokenExpired(Context context) {
        String timeExpire = SharedPreferencesUtil.getTimeExpireToken(context);
        if (EMPTY_STRING.equals(timeExpire)) {
            return true;
        }
        Date currentTime = new Date();
        DateTime dateTime = new DateTime(currentTime);
        // DateTime.parse reads an ISO string with its offset, such as getTimeTokenExpires
        // produces. compareTo then compares instants, so a change of device time zone does not
        // shift the result.
        DateTime dateTimePlusSeconds = DateTime.parse(timeExpire);
        return dateTimePlusSeconds.compareTo(dateTime) < 0;
    }

    /**
     * Formats the stored install time as day/month/year, and adds hours and minutes when showClock
     * is true. When nothing is stored, it formats the current moment instead. A stored value must
     * parse as a Joda LocalDateTime, like the strings getTimeNow returns.
     */
    public static String getTimeInstalled(Context context, boolean showClock) {
        DateTimeFormatter formatter = DateTimeFormat.forPattern("dd/MM/yyyy");
        if (showClock) {
            formatter = DateTimeFormat.forPattern("dd/MM/yyyy '\u00e1s' HH:mm");
        }
        LocalDateTime localDateTime = LocalDateTime.now();
        return formatter.print(SharedPreferencesUtil.getTimeInstall(context) == null || EMPTY_STRING.equals(SharedPreferencesUtil.getTimeInstall(context)) ? localDateTime : LocalDateTime.parse(SharedPreferencesUtil.getTimeInstall(context)));
    }

    public static String getCurrentCarrierNetwork(Context context) {
        TelephonyManager telephonyManager = null;
        String carrierNetwork = "";
        try {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing telephony service makes this call throw NullPointerException, which the
            // catch turns into the unknown-chip string resource. Without that failure, whatever
            // getSimOperatorName returns is passed through.
            carrierNetwork = telephonyManager.getSimOperatorName();
        } catch (NullPointerException e) {
            if (BuildConfig.CRASHLYTICS_ACTIVE)
                FirebaseCrashlytics.getInstance().recordException(e);
            carrierNetwork = context.getString(R.string.unknown_chip_info);
        }
        return carrierNetwork;
    }

    /*
    Confere se o push token atual já foi sincronizado.
     */
    public static boolean isLastTokenSync(Context context) {
        // True only when both stored tokens are non-blank and equal. The emptiness tests trim the
        // values but the equality check does not, so tokens that differ only in surrounding spaces
        // count as not synced. sendTokenNow stores the synced token after a 200 response.
        if (!TextUtils.isEmpty(SharedPreferencesUtil.getPushToken(context).trim())
                && !TextUtils.isEmpty(SharedPreferencesUtil.getTokenSync(context).trim())) {
            return SharedPreferencesUtil.getPushToken(context).equals(SharedPreferencesUtil.getTokenSync(context));
        }
        return false;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Miscellaneous
    ///////////////////////////////////////////////////////////////////////////

    public static String getCorrectPackageName(String packageNameWithPrefix) {

        // A null or empty input gives an empty string. replace removes every occurrence of the
        // prefix, not only a leading one.
        if (packageNameWithPrefix != null && !packageNameWithPrefix.isEmpty())
            return packageNameWithPrefix.replace(APP_PREFIX, "");
        else
            return "";

    }

    /**
     * Maps each entry through getCorrectPackageName into a new list, keeping order and duplicates.
     * Null entries become empty strings.
     */
    public static List<String> getCorrectPackageNameAtList(List<String> packageNames) {
        List<String> correctPackageNames = new ArrayList<>();

        for (String packageName : packageNames) {
            correctPackageNames.add(getCorrectPackageName(packageName));
        }

        return correctPackageNames;
    }

    ///////////////////////////////////////////////////////////////////////////
    // DPM
    ///////////////////////////////////////////////////////////////////////////

    public static DevicePolicyManager getAdminDevicePolicyManager(Context context) {
        return (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    public static ComponentName getAdminComponentName(Context context) {
        return ConnectEMMDeviceAdminReceiver.getComponentName(context);
    }

    /**
     * Needs API 24 (N). Below that, or when the platform call throws, it returns null, so callers
     * must handle null.
     */
    public static DevicePolicyManager getParentProfileInstance(DevicePolicyManager devicePolicyManager,
                                                               Context context) {
        // this method can only be called from a profile owner app running in a managed profile
        DevicePolicyManager parentDevicePolicyManager = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ComponentName componentName = ConnectEMMDeviceAdminReceiver.getComponentName(context);
            try {
                parentDevicePolicyManager = devicePolicyManager.getParentProfileInstance(componentName);
            } catch (Exception e) {
                if (BuildConfig.CRASHLYTICS_ACTIVE)
                    FirebaseCrashlytics.getInstance().recordException(e);

            }
        }
        return parentDevicePolicyManager;
    }

    /**
     * @return true if the device provisioning has not yet been completed and
     * the device is not managed
     */
    private static boolean isDeviceUnprovisionedAndNoDeviceOwner(Context context) {
        return (!isDeviceProvisioned(context) && !isManaged(context));
    }

    /**
     * Check if the device is managed, either by a profile owner app or by a device owner app.
     *
     * @return true if this is the case
     */
    public static boolean isManaged(Context context) {
        // True as soon as any active admin belongs to a package that is device owner or profile
        // owner, including admins of other apps. A null admin list, or no owning admin, gives
        // false.
        DevicePolicyManager mDevicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        List<ComponentName> admins = null;
        try {
            admins = mDevicePolicyManager.getActiveAdmins();
        } catch (NullPointerException e) {
            if (BuildConfig.CRASHLYTICS_ACTIVE)
                FirebaseCrashlytics.getInstance().recordException(e);
        }
        if (admins != null) {
            for (ComponentName admin : admins) {
                Log.i(TAG, "isManaged: admin: " + admin);
                String adminPackage = admin.getPackageName();
                if (mDevicePolicyManager.isDeviceOwnerApp(adminPackage) || mDevicePolicyManager
                        .isProfileOwnerApp(adminPackage)) {
                    return true;
                }
            }
        } else {
            Log.i(TAG, "isManaged: admins == null ");
            return false;
        }
        Log.i(TAG, "isManaged: return false ");
        return false;
    }

    /**
     * @return true if the device provisioning has been completed
     */
    public static boolean isDeviceProvisioned(Context context) {
        // Reads Settings.Global.DEVICE_PROVISIONED with a default of 0, so a missing setting
        // counts as not provisioned.
        return (Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.DEVICE_PROVISIONED, 0) != 0);
    }

    /**
     * From API 24 the platform decides. On older versions, managed-device provisioning is allowed
     * only on exactly API 23 with an unprovisioned, unmanaged device. Managed-profile provisioning
     * is always allowed, and any other action is refused.
     */
    public static boolean isProvisioningAllowed(Context context, String action) {
        boolean isProvisioningAllowed;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            DevicePolicyManager mDevicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            isProvisioningAllowed = mDevicePolicyManager.isProvisioningAllowed(action);
        } else {
            if (DevicePolicyManager.ACTION_PROVISION_MANAGED_DEVICE.equals(action)) {
                isProvisioningAllowed = Build.VERSION.SDK_INT == Build.VERSION_CODES.M
                        && isDeviceUnprovisionedAndNoDeviceOwner(context);
            } else if (DevicePolicyManager.ACTION_PROVISION_MANAGED_PROFILE.equals(action)) {
                isProvisioningAllowed = true;
            } else {
                isProvisioningAllowed = false;
            }
        }

        return isProvisioningAllowed;
    }

    /**
     * True when the platform reports THIS_DPC_PACKAGE_NAME as device owner. Any exception is
     * recorded and yields false, so callers treat a failed query as not device owner.
     */
    public static boolean isInstanceDeviceOwner(Context context) {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        boolean isDeviceOwnerApp = false;
        try {
            isDeviceOwnerApp = devicePolicyManager
                    .isDeviceOwnerApp(THIS_DPC_PACKAGE_NAME);
        } catch (Exception e) {
            if (BuildConfig.CRASHLYTICS_ACTIVE)
                FirebaseCrashlytics.getInstance().recordException(e);
        }
        return isDeviceOwnerApp;

    }

    //// CONTROLE DO DISPOSITIVO COMO LAUNCHER

    public static Intent getHomeIntent() {
        // NEW_TASK lets the home intent be started from a context that is not an activity.
        // EXCLUDE_FROM_RECENTS keeps the launched task out of the recents list.
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        return homeIntent;
    }

    /**
     * Matches ACTION_MAIN with both the HOME and DEFAULT categories. DEFAULT is required for an
     * activity to receive implicit intents started with startActivity.
     */
    public static IntentFilter getHomeIntentFilter() {
        IntentFilter homeIntentFilter = new IntentFilter(Intent.ACTION_MAIN);
        homeIntentFilter.addCategory(Intent.CATEGORY_HOME);
        homeIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        return homeIntentFilter;
    }

    ///// CONTROLE APENAS APLICATIVOS PRESENTES NO DEVICE - INSTALLED PACKAGES

    public static Set<String> filterOnlyAppsInstalled(Context context, Set<String> packages) {
        // Works on a copy, so the caller's set is not changed. It keeps only names the package
        // manager lists at call time, unlike filterOnlyAppsInstalledOnDevice, which uses the set
        // cached in preferences.
        Set<String> onlyInstalledPackages = new HashSet<>(packages);
        onlyInstalledPackages.retainAll(getInstalledPackages(context));
        return onlyInstalledPackages;
    }

    /**
     * getInstalledApplications with no flags lists the apps of the current user that this app can
     * see. The names are collected in the order the platform returns them.
     */
    private static List<String> getInstalledPackages(Context context) {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> installedAppsInfo = pm.getInstalledApplications(0);
        List<String> installedPackages = new ArrayList<>();
        for (ApplicationInfo app : installedAppsInfo) {
            installedPackages.add(app.packageName);
        }
        return installedPackages;
    }

    ///////////////////////////////////////////////////////////////////////////
    // HTTP
    ///////////////////////////////////////////////////////////////////////////

    public static void sendInventory(Context context, InventoryModel inventoryModel) {
        // Fire-and-forget: the request runs on the io scheduler and nothing is returned to the
        // caller. A response that is not 2xx and a transport error both store the model for a
        // later retry through addRequestToRetry.
        new InventoryModelBusinessImpl(context, new InventoryModelRequestImpl(context)).
                sendInventory(inventoryModel).
                subscribeOn(Schedulers.io()).
                observeOn(Schedulers.io()).
                subscribe(new Observer<Response<Void>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Response<Void> voidResponse) {
                        if (!voidResponse.isSuccessful()) {
                            addRequestToRetry(context, inventoryModel);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (BuildConfig.CRASHLYTICS_ACTIVE) {
                            FirebaseCrashlytics.getInstance().recordException(new ServerErrorException(e));
                        }
                        addRequestToRetry(context, inventoryModel);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private static void addRequestToRetry(Context context, InventoryModel inventoryModel) {
        // Serializes the model to JSON and stores it dated today with id 0L. The second argument
        // here is 8, while the application add and removal retries use 0 and 5.
        BackendRetry backendRetry = new BackendRetry(0L, 8, LocalDate.now(), JsonUtil.toJson(inventoryModel));
        EmmRepository.getInstance(context).addBackendRetryItem(backendRetry);
    }

    public static android.app.admin.DevicePolicyManager getDevicePolicyManager(Context context) {
        return (android.app.admin.DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    public static ComponentName getComponentAdmin(Context context) {
        return ConnectEMMDeviceAdminReceiver.getComponentName(context);
    }

    /**
     * Returns at once when this app owns a work profile. Turning on saves the current restriction
     * values and then sets the kiosk restrictions; turning off restores the saved values. In both
     * cases it then lifts the input-method allowlist and rewrites the lock task list.
     */
    public static void setDefaultKioskPolicies(boolean turnOn, Context context, Collection<String> packages) {
        //Se o dispositivo for Work Profile, não deve ser tratado
        if (isInstanceOwnerWorkProfile(context)) {
            return;
        }
        if (turnOn) {
            // Saving has to come before adding the kiosk restrictions. Otherwise the saved values
            // would already include them, and leaving kiosk mode would keep them set.
            saveCurrentConfiguration(context);
            for (String restriction : KIOSK_USER_RESTRICTIONS) {
                setUserRestriction(restriction, turnOn, context);
            }
        } else {
            restorePreviousConfiguration(context);
        }

        android.app.admin.DevicePolicyManager devicePolicyManager = getDevicePolicyManager(context);
        ComponentName component = getComponentAdmin(context);

        // Passing null lifts any input-method allowlist, so every keyboard can be used.
        devicePolicyManager.setPermittedInputMethods(component, null);
        //Juntamos os pacotes passados mais os pacotes que manteremos em segundo plano
        Set<String> allPackages = new HashSet<>();
        // The set merges the given packages with the background packages stored for kiosk mode and
        // drops duplicates between the two sources.
        allPackages.addAll(packages);
        allPackages.addAll(SharedPreferencesUtil.getBackgroundPackagesModeKiosk(context));

        // An empty array clears the lock task allowlist when kiosk mode ends, so no app stays
        // allowed to lock task.
        devicePolicyManager.setLockTaskPackages(component, turnOn
                ? allPackages.toArray(new String[0])
                : new String[0]);
    }

    /**
     * Runs only on API 24+, matching saveCurrentConfiguration. A restriction with no saved value
     * reads as false and is therefore cleared.
     */
    private static void restorePreviousConfiguration(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            android.content.SharedPreferences sharedPreferences = context.getSharedPreferences(
                    KIOSK_PREFERENCE_FILE, Context.MODE_PRIVATE);
            for (String restriction : KIOSK_USER_RESTRICTIONS) {
                setUserRestriction(restriction,
                        sharedPreferences.getBoolean(restriction, false), context);
            }
        }
    }

    /**
     * getUserRestrictions needs API 24, hence the version check. commit writes synchronously, so
     * the values are stored before the caller goes on to add the kiosk restrictions. Any failure
     * is recorded and leaves the previously saved values in place.
     */
    private static void saveCurrentConfiguration(Context context) {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {

                android.app.admin.DevicePolicyManager devicePolicyManager = getDevicePolicyManager(context);
                ComponentName component = getComponentAdmin(context);

                Bundle currentRestrictions = devicePolicyManager.getUserRestrictions(component);

                android.content.SharedPreferences sharedPreferences = context.getSharedPreferences(
                        KIOSK_PREFERENCE_FILE, Context.MODE_PRIVATE);
                android.content.SharedPreferences.Editor editor = sharedPreferences.edit();
                for (String restriction : KIOSK_USER_RESTRICTIONS) {
                    // Bundle.getBoolean returns false for a restriction that is not present, so
                    // restrictions that are not set are saved as false.
                    editor.putBoolean(restriction, currentRestrictions.getBoolean(restriction));
                }
                editor.commit();
            }
        } catch (Exception e) {
            if (BuildConfig.CRASHLYTICS_ACTIVE)
                FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Applies or lifts one restriction through this app's admin component, after checking that the
     * current ownership allows it. A SecurityException, thrown when this admin may not set that
     * restriction, is recorded and swallowed, so the caller gets no signal of failure.
     */
    public static void setUserRestriction(String restriction, boolean disallow, Context context) {
        Log.i(TAG, "setUserRestriction-> " + restriction + " disallow ? " + disallow);
        //Verificar se r restrição atende ao tipo de provisionamento atual
        if (!isPossibleApplyRestrictionToThisProvisioning(restriction, context)) {
            Log.i(TAG, "setUserRestriction: return ");
            return;
        }
        android.app.admin.DevicePolicyManager devicePolicyManager = getDevicePolicyManager(context);
        ComponentName component = getComponentAdmin(context);

        if (disallow) {
            try {
                devicePolicyManager.addUserRestriction(component, restriction);
            } catch (SecurityException e) {
                if (BuildConfig.CRASHLYTICS_ACTIVE)
                    FirebaseCrashlytics.getInstance().recordException(e);

            }
        } else {
            try {
                devicePolicyManager.clearUserRestriction(component, restriction);
            } catch (SecurityException e) {
                if (BuildConfig.CRASHLYTICS_ACTIVE)
                    FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * For a device owner any restriction passes. Otherwise only
     * DISALLOW_SHARE_INTO_MANAGED_PROFILE passes, so DISALLOW_ADD_USER from kiosk mode, for
     * example, is skipped.
     */
    private static boolean isPossibleApplyRestrictionToThisProvisioning(String restriction, Context context) {
        if (!isInstanceDeviceOwner(context)) {
            return restrictionsOnlyWorkProfile.contains(restriction);
        }
        return true;

    }

    ///////////////////////////////////////////////////////////////////////////
    // Commands
    ///////////////////////////////////////////////////////////////////////////

    public static List<CommandModel> getListCommands(Context context) {
        // Gson returns null for a null or empty JSON string, which becomes an empty list. The
        // result is always a new mutable ArrayList, so callers can add or remove entries.
        String jsonArrayMessageModel = SharedPreferencesUtil.getListLastCommands(context);
        CommandModel[] messages = new Gson().fromJson(jsonArrayMessageModel, CommandModel[].class);
        return messages != null ? new ArrayList<>(Arrays.asList(messages)) : new ArrayList<>();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Messages
    ///////////////////////////////////////////////////////////////////////////

    public static List<MessageModel> getListMessage(Context context) {
        // Same parsing as getListCommands, applied to the stored message JSON.
        String jsonArrayMessageModel = SharedPreferencesUtil.getListLastMessages(context);
        MessageModel[] messages = new Gson().fromJson(jsonArrayMessageModel, MessageModel[].class);
        return messages != null ? new ArrayList<>(Arrays.asList(messages)) : new ArrayList<>();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Intent
    ///////////////////////////////////////////////////////////////////////////

    public static void informActivityAboutPackageModify(Context context, String packageName) {
        // Sent through LocalBroadcastManager, so only receivers registered with it in this process
        // get it. The media and kiosk notices below use context.sendBroadcast instead and need
        // receivers registered with the context.
        Intent intent = new Intent("RECEIVER_INTENT_PACKAGE_MODIFY");
        intent.putExtra("packageName", packageName);
        intent.putExtra("status", "Install finished");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void informActivityAboutMediaContentAvailable(Context context, MediaContentModel mediaContentModel,
                                                                boolean isAvailable, boolean shouldOpenIt) {
        Intent intent = new Intent("RECEIVER_INTENT_AVAILABILITY");
        // Receivers identify the content by its key and read two flags: whether it is available
        // and whether to open it.
        intent.putExtra("PARAMETER_MEDIA_CONTENT_ID", mediaContentModel.getMediaContentKey());
        intent.putExtra("PARAMETER_IS_AVAILABLE", isAvailable);
        intent.putExtra("PARAMETER_IS_TO_OPEN", shouldOpenIt);
        context.sendBroadcast(intent);
    }

    public static void informActivityAboutCustomKioskConfiguration(Context context, boolean isAvailable) {
        Intent intent = new Intent("RECEIVER_INTENT_CUSTOM_KIOSK_AVAILABILITY");
        intent.putExtra("PARAMETER_APPLY_CONFIGURATION", isAvailable);
        context.sendBroadcast(intent);
    }

    /**
     * Takes one of three paths. When NetWorkingUtil reports the device offline, it runs
     * CommandSendRefreshToken with the SEND_REFRESH_TOKEN command key and returns. When no push
     * token is stored, it fetches one through needLoadToken. Otherwise it posts the stored
     * instance id and token to the backend.
     */
    public static void sendTokenNow(Context context) {
        if (!NetWorkingUtil.isOnline(context)) {
            CommandSendRefreshToken sendToken = new CommandSendRefreshToken();
            Map<String, String> data = new HashMap<>();
            data.put(COMMAND_KEY, CommandEnum.SEND_REFRESH_TOKEN.name());
            sendToken.setData(data);
            sendToken.run(context);
            return;
        }
        String token = SharedPreferencesUtil.getPushToken(context);
        if (TextUtils.isEmpty(token)) {
            needLoadToken(context);
            return;
        }

        RefreshTokenModelBusiness business = new RefreshTokenModelBusinessImpl(context, new RefreshTokenModelRequestImpl(context));

        String instance = SharedPreferencesUtil.getInstanceId(context);

        // There is no observeOn, so the callbacks run on an io thread. That is why repeatCall
        // posts through a Handler on the main looper rather than the current thread.
        business.refreshToken(new RefreshTokenModel(instance, token)).subscribeOn(Schedulers.io()).subscribe(new Observer<Response<Void>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull Response<Void> voidResponse) {
                // Only code 200 marks the token as synced and resets the backoff. Any other code,
                // including other 2xx codes, schedules a retry.
                if (voidResponse.code() == 200) {
                    SharedPreferencesUtil.setTokenSync(context, token);
                    DELAY_RETRY = 500;
                } else {
                    repeatCall(context);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // Transport errors are only recorded. Unlike non-200 responses, they schedule no
                // retry.
                if (BuildConfig.CRASHLYTICS_ACTIVE)
                    FirebaseCrashlytics.getInstance().recordException(e);
            }

            @Override
            public void onComplete() {
            }
        });

    }

    /**
     * Only a success listener is attached. On success the new token is saved and sendTokenNow is
     * scheduled through repeatCall; on failure nothing is saved or scheduled.
     */
    private static void needLoadToken(Context context) {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String newToken = instanceIdResult.getToken();
                        SharedPreferencesUtil.savePushToken(context, newToken);
                        repeatCall(context);
                    }
                });
    }

    private static void repeatCall(Context context) {
        // dobra o intervalo a cada nova tentativa, limitado a DELAY_RETRY_MAX
        DELAY_RETRY = Math.min(DELAY_RETRY * 2, DELAY_RETRY_MAX);
        // Starting from 500 ms, the waits are 1000, 2000, 4000, and so on up to 32000, then 60000
        // ms for every later retry until a 200 response resets the delay. A Handler on the main
        // looper can be built from any thread, including an io thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> sendTokenNow(context), DELAY_RETRY);
    }

    /**
     * True only when both the device password and the work profile password meet the requirements.
     * The second check is skipped if the first fails.
     */
    public static boolean bothPasswordOk(Context context) {
        return ConnectEMMDeviceAdminReceiver.isPasswordDeviceSufficient(context) &&
                ConnectEMMDeviceAdminReceiver.isPasswordWorkProfileSufficient(context);
    }

    /**
     * Skips the lookup and returns the empty default on Android 12+ when this app owns a work
     * profile. Otherwise it reads slot 0 with getImei on API 26+, with getDeviceId(0) on API
     * 23-25, and with the single-slot getDeviceId below that. A missing permission or a missing
     * telephony service is logged and yields the empty default.
     */
    public static String getImei(@NonNull Context context) {
        String imei = EMPTY_STRING;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (!isAndroid12WorkProfile(context)) {

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    imei = telephonyManager.getImei(0);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    imei = telephonyManager.getDeviceId(0);
                } else {
                    imei = telephonyManager.getDeviceId();
                }

            } catch (NullPointerException | SecurityException e) {
                LogUtil.appendLog(context, TAG + "  getImei " + e.getLocalizedMessage());
                if (BuildConfig.CRASHLYTICS_ACTIVE)
                    FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return imei;
    }

    private static boolean isAndroid12WorkProfile(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && isInstanceOwnerWorkProfile(context);
    }

    public static String getSubscriberId(@NonNull Context context) {
        String subscriberId = EMPTY_STRING;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // A null from the platform and a caught failure both end as an empty string, so
            // callers never get null.
            subscriberId = telephonyManager.getSubscriberId();
        } catch (NullPointerException | SecurityException e) {
            LogUtil.appendLog(context, TAG + "  getImei " + e.getLocalizedMessage());
            if (BuildConfig.CRASHLYTICS_ACTIVE)
                FirebaseCrashlytics.getInstance().recordException(e);
        }
        subscriberId = subscriberId == null ? "" : subscriberId;
        return subscriberId;
    }

    /**
     * Only packages in the cached installed set are touched; others are dropped silently, and
     * duplicates collapse in the set. For TIME_FENCE the persisted hidden-by-time-fence set is
     * updated before the hidden state is applied. PASSWORD_CHANGE and BLOCK_APP change visibility
     * without touching that set.
     */
    public static void toggleHidden(Context context, List<String> packages, boolean hidden, CauseHidden cause) {
        Log.i("testeHidden", "toggleHidden:  hidden: " + hidden);
        Log.i("testeHidden", "toggleHidden:  cause: " + cause + " packages : " + packages.toString());
        List<String> onlyAppsPresentInDevice = new ArrayList<>(filterOnlyAppsInstalledOnDevice(context, packages));
        for (String aPackage : onlyAppsPresentInDevice) {
            if (hidden && cause == CauseHidden.TIME_FENCE) {
                addPackageHiddenByTimeFence(context, aPackage);
            }

            if (!hidden && cause == CauseHidden.TIME_FENCE) {
                removePackageHiddenByTimeFence(context, aPackage);
            }

            InstallationUtil.applyApplicationHidden(context, hidden, aPackage);
        }
    }

    /**
     * The flags include packages with disabled components, and uninstalled packages the system
     * still tracks, such as those whose data was kept. The result set drops duplicate names.
     */
    public static Set<String> getAllInstalledPackages(Context context) {
        Set<String> installedPackages = new HashSet<>();
        List<PackageInfo> packageInfoList = context
                .getPackageManager()
                .getInstalledPackages(PackageManager.GET_META_DATA
                        | PackageManager.MATCH_DISABLED_COMPONENTS
                        | PackageManager.MATCH_UNINSTALLED_PACKAGES);

        for (PackageInfo packageInfo : packageInfoList) {
            try {
                installedPackages.add(packageInfo.packageName);
            } catch (Exception e) {
                if (BuildConfig.CRASHLYTICS_ACTIVE) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
        return installedPackages;
    }

    /**
     * Intersects the input with the package set cached in preferences, not with a live package
     * manager query. The input list is not modified.
     */
    public static Set<String> filterOnlyAppsInstalledOnDevice(Context context, List<String> packages) {
        Set<String> onlyInstalledPackages = new HashSet<>(packages);
        onlyInstalledPackages.retainAll(SharedPreferencesUtil.getPackagesInstalledOnDevice(context));
        return onlyInstalledPackages;
    }

    /**
     * Records the package in one of two persisted sets, one for removal and one for installation,
     * chosen by removePackage. Each write copies the set, adds the name and stores it, so adding a
     * package twice leaves the set unchanged.
     */
    public static void addPackageWithPendingListener(Context context,
                                                     String packageName,
                                                     boolean removePackage) {
        if (removePackage) {
            addPackageWithPendingListenerRemovePackage(context, packageName);
        } else {
            addPackageWithPendingListenerAddPackage(context, packageName);
        }
    }

    private static void addPackageWithPendingListenerRemovePackage(Context context, String packageName) {
        Log.i(TAG, "addPackageWithPendingListenerRemovePackage: " + packageName);
        Set<String> alreadyHave = new HashSet<>(SharedPreferencesUtil.getPackagesWithPendingListenerRemovePackage(context));
        alreadyHave.add(packageName);
        SharedPreferencesUtil.setPackagesWithPendingListenerRemovePackage(context, alreadyHave);
    }

    private static void addPackageWithPendingListenerAddPackage(Context context, String packageName) {
        Log.i(TAG, "addPackageWithPendingListenerAddPackage: " + packageName);
        Set<String> alreadyHave = new HashSet<>(SharedPreferencesUtil.getPackagesWithPendingListenerAddPackage(context));
        alreadyHave.add(packageName);
        SharedPreferencesUtil.setPackagesWithPendingListenerAddPackage(context, alreadyHave);
    }

    private static void removePackageHiddenByTimeFence(Context context, String packageName) {
        Log.i(TAG, "removePackageHiddenByTimeFence: " + packageName);
        // Copies the set, removes the name and stores it. Removing a package that is not in the
        // set just rewrites the set unchanged.
        Set<String> alreadyHave = new HashSet<>(SharedPreferencesUtil.getPackagesHiddenByTimeFence(context));
        alreadyHave.remove(packageName);
        SharedPreferencesUtil.setPackagesHiddenByTimeFence(context, alreadyHave);
    }

    private static boolean isPackageHiddenByTimeFence(Context context, String packageName) {
        Log.i(TAG, "verify isPackageHiddenByTimeFence package: " + packageName);
        // Reads the persisted set and tests whether the package is in it.
        return new HashSet<>(SharedPreferencesUtil.getPackagesHiddenByTimeFence(context)).contains(packageName);
    }

    private static void addPackageHiddenByTimeFence(Context context, String packageName) {
        Log.i(TAG, "addPackageHiddenByTimeFence: " + packageName);
        Set<String> alreadyHave = new HashSet<>(SharedPreferencesUtil.getPackagesHiddenByTimeFence(context));
        alreadyHave.add(packageName);
        SharedPreferencesUtil.setPackagesHiddenByTimeFence(context, alreadyHave);
    }

    /**
     * Calls run directly, with an empty immutable data map as the command's input.
     */
    public static void createCommandRestrictionsAccount(Context context) {
        CommandAddAccountRestrictionGP command = new CommandAddAccountRestrictionGP();
        command.setData(Collections.emptyMap());
        command.run(context);

    }

    /**
     * Shows a short toast only when MANUFACTURER_DEBUG is non-empty and equals Build.MANUFACTURER,
     * ignoring case. In every other case it does nothing.
     */
    public static void toastDebug(Context context, String string) {
        if (!needDebug()) return;
        if (MANUFACTURER_DEBUG.equalsIgnoreCase(Build.MANUFACTURER)) {
            Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
        }
    }

    private static boolean needDebug() {
        return !TextUtils.isEmpty(MANUFACTURER_DEBUG);
    }

    /**
     * An HTTP error yields the server's message, a timeout yields the fixed text "Socket Timeout",
     * and any other throwable yields the empty default.
     */
    public static String getMessageFromError(Throwable error) {
        String messageError = EMPTY_STRING;
        if (error instanceof HttpException) {
            HttpException httpException = (HttpException) error;
            return getHttpExceptionMessage(httpException, messageError);
        } else if (error instanceof SocketTimeoutException) {
            return "Socket Timeout";
        }
        return messageError;
    }

    /**
     * Expects an error body like {"items":[{"ErrorMessage":"..."}]} and reads only the first item.
     * A missing body, non-JSON text, no items or an empty message all fall back to messageError,
     * and parse failures are recorded. Reading the body consumes it, so it cannot be read again.
     */
    private static String getHttpExceptionMessage(HttpException exception, String messageError) {
        try {
            String body = exception.response().errorBody().string();
            JSONObject jObjError = new JSONObject(body);
            JSONArray jsonArray = jObjError.getJSONArray("items");
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            String errorMessage = jsonObject.optString(ERROR_MESSAGE);
            if (errorMessage.length() > 0) {
                return jsonObject.getString(ERROR_MESSAGE);
            }
        } catch (Exception e) {
            if (BuildConfig.CRASHLYTICS_ACTIVE)
                FirebaseCrashlytics.getInstance().recordException(e);
        }
        return messageError;
    }

    public static boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            // Relies on getPackageInfo throwing NameNotFoundException for an unknown name. Flags 0
            // keep the lookup cheap, since only existence matters.
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    public static boolean isPositivoCustom(Context context) {
        // Compares the stored pin code with the constant code declared above, ignoring case.
        return SharedPreferencesUtil.getPinCode(context).equalsIgnoreCase(POSITIVO_CODE);
    }

    /**
     * Strips the app prefix first, so "app:com.example" and "com.example" give the same result. An
     * unknown package gives the empty default. versionName itself may be null for a package that
     * declares none.
     */
    public static String getVersionName(Context context, String packageName) {
        String versionName;
        Log.i(TAG, "getVersionName: " + packageName);
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getCorrectPackageName(packageName), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            if (BuildConfig.CRASHLYTICS_ACTIVE)
                FirebaseCrashlytics.getInstance().recordException(e);
            return EMPTY_STRING;
        }
        return versionName;
    }

    /**
     * Uses the full long version code on API 28+ and the int field before that. An unknown package
     * gives 0.
     */
    public static long getVersionCode(Context context, String packageName) {
        long versionCode = 0;
        Log.i(TAG, "getVersionCode: " + packageName);
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getCorrectPackageName(packageName), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = packageInfo.getLongVersionCode();
            } else {
                versionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            if (BuildConfig.CRASHLYTICS_ACTIVE)
                FirebaseCrashlytics.getInstance().recordException(e);
        }
        return versionCode;
    }

    /**
     * Splits both strings on dots and compares the segments as integers. For current "1.2.3" and
     * target "1.3", segment 1 differs (3 > 2), so the result is true. When one string is a prefix
     * of the other, the longer counts as newer: "1.2" against "1.2.0" gives signum(3 - 2) = 1, so
     * true. Equal strings give 0, so false. A segment that is not a number throws
     * NumberFormatException.
     */
    public static boolean needUpdateByVersionName(String versionCurrent, String versionToDownload) {
        boolean needUpdate = false;
        String[] vals1 = versionCurrent.split("\\.");
        String[] vals2 = versionToDownload.split("\\.");
        int i = 0;
        // set index to first non-equal ordinal or length of shortest version string
        while (i < vals1.length && i < vals2.length
                && Integer.valueOf(vals1[i]).equals(Integer.valueOf(vals2[i]))) {
            i++;
        }
        // compare first non-equal ordinal number; if one version is a prefix of the other, the longer one is newer
        int diff = (i < vals1.length && i < vals2.length)
                ? (Integer.valueOf(vals2[i]).compareTo(Integer.valueOf(vals1[i])))
                : Integer.signum(vals2.length - vals1.length);
        if (diff > 0) {
            needUpdate = true;
        }
        return needUpdate;
    }

    /**
     * Opens the asset's stream, which try-with-resources closes, and installs it through this
     * app's admin component. An IOException is logged and recorded and yields false.
     */
    public static boolean installCaCertificate(AssetFileDescriptor afd,
                                               DevicePolicyManager dpm,
                                               Context context) {
        try (final FileInputStream fis = afd.createInputStream()) {
            return installCaCertificate(fis, dpm, ConnectEMMDeviceAdminReceiver.getComponentName(context));
        } catch (IOException e) {
            Log.e(TAG, "Unable to install a certificate", e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    /**
     * Reads the whole stream into memory in 512 KiB chunks, then passes the bytes to installCaCert
     * and returns its result. A null stream or a read error gives false. The stream is not closed
     * here, so the caller keeps ownership of it.
     */
    public static boolean installCaCertificate(InputStream in,
                                               DevicePolicyManager dpm, ComponentName admin) {
        boolean isSuccess = false;
        if (in != null) {
            try (final ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {
                byte[] temp = new byte[DEFAULT_BUFFER_SIZE];
                int read;
                // read returns -1 at the end of the stream, which ends the loop; a read of 0 bytes
                // also stops it.
                while ((read = in.read(temp)) > 0) {
                    buffer.write(temp, 0, read);
                }
                isSuccess = dpm.installCaCert(admin, buffer.toByteArray());

            } catch (IOException e) {
                Log.e(TAG, "installCaCertificate: ", e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return isSuccess;
    }

    /**
     * Looks in this app's external files folder "apps". getExternalFilesDir returns null when
     * shared storage is unavailable, which gives false. The name must match a file in that folder
     * exactly.
     */
    public static boolean isFileDownloaded(Context context, String fileName) {
        ContextWrapper contextWrapper = new ContextWrapper(context);
        File dirPath = contextWrapper.getExternalFilesDir("apps");

        if (dirPath == null) return false;

        List<String> filesDownloaded = new ArrayList<>(Arrays.asList(dirPath.list()));
        return filesDownloaded.contains(fileName);
    }

    /**
     * All four checks must hold: the model says an update is needed, the installed version code
     * differs, the file is already downloaded, and the app is not marked incompatible.
     * Short-circuiting means the disk is read only after the version comparison passes.
     */
    public static boolean isNeedUpdateWithFileDownloaded(Context context, AppModelPrivate appModelPrivate) {
        return appModelPrivate.getState() == AppModelPrivate.AppState.PRECISA_ATUALIZAR
                && !isLastVersionInstalled(context, appModelPrivate)
                && isFileDownloaded(context, appModelPrivate.getFileName())
                && !appModelPrivate.isIncompatible();
    }

    /**
     * True for a force-install app that is absent, already downloaded and not marked incompatible.
     * isPackageInstalled records its lookup exception for each absent app it checks.
     */
    public static boolean isNeedInstallWithFileDownloaded(Context context, PackageManager packageManager, AppModelPrivate appModelPrivate) {
        return appModelPrivate.getForceInstallBoolean()
                && !isPackageInstalled(appModelPrivate.getPackageName(), packageManager)
                && isFileDownloaded(context, appModelPrivate.getFileName())
                && !appModelPrivate.isIncompatible();
    }

    /**
     * True when a forced install or a pending update still lacks its file, so a download has to
     * come first. Compatibility is not checked here.
     */
    public static boolean isNeedInstallOrUpdateWithoutFile(Context context, AppModelPrivate appModelPrivate) {
        return (appModelPrivate.getForceInstallBoolean() || appModelPrivate.getState() == AppModelPrivate.AppState.PRECISA_ATUALIZAR)
                && !isFileDownloaded(context, appModelPrivate.getFileName());
    }


    /**
     * Exact equality: any installed code other than the model's, older or newer, counts as not the
     * latest. An absent package reads as code 0.
     */
    public static boolean isLastVersionInstalled(Context context, AppModelPrivate appModelPrivate) {
        return getVersionCode(context, appModelPrivate.getPackageName())
                == appModelPrivate.getVersionCode();
    }

    /**
     * Why a package is hidden. toggleHidden keeps persisted bookkeeping only for TIME_FENCE.
     */
    public enum CauseHidden {
        PASSWORD_CHANGE,
        TIME_FENCE,
        BLOCK_APP
    }

    /**
     * Looks the package up with the app prefix removed, but stores the name as passed, prefix
     * included, in the DTO. The version is the int versionCode field, not the long code
     * getVersionCode uses on API 28+. Any failure, such as an absent package, is recorded and
     * gives null, which sendNewApplication skips.
     */
    public static InstalledApplicationDTO getInstalledApplicationDTO(Context context, String packageName) {
        InstalledApplicationDTO applicationDTO = null;
        try {
            PackageManager packageManager = context.getPackageManager();

            String correctPackageName = getCorrectPackageName(packageName);

            PackageInfo packageInfo = packageManager.getPackageInfo(correctPackageName,
                    PackageManager.GET_META_DATA);
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(correctPackageName, PackageManager.GET_META_DATA);

            applicationDTO = new InstalledApplicationDTO(packageName,
                    packageInfo.versionCode,
                    packageManager.getApplicationLabel(applicationInfo).toString(),
                    packageInfo.versionName,
                    getApkSize(applicationInfo.publicSourceDir));
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return applicationDTO;
    }

    public static boolean isSystemApp(ApplicationInfo applicationInfo) {
        // FLAG_SYSTEM is bit 0 with value 1, so the mask leaves 1 or 0 and the comparison tests
        // that bit.
        return (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1;
    }

    public static long getApkSize(String path) {
        // File.length returns 0 for a missing path. publicSourceDir names the base APK, so split
        // APKs are not counted.
        return new File(path).length();
    }

    public static void sendToBackendAboutNewPackageAdd(Context context, List<String> packages) {
        // Thin public entry point that forwards to sendNewApplication.
        sendNewApplication(context, packages);
    }

    public static void sendToBackendAboutNewPackageRemoved(Context context, List<String> keyApps) {
        // Thin public entry point that forwards to sendApplicationRemoved.
        sendApplicationRemoved(context, keyApps);
    }

    /**
     * Builds a DTO for each package and skips those that cannot be read; when none remain, nothing
     * is sent. A successful response body is parsed for permission commands. A failed status or an
     * error queues the DTO list for retry. onComplete shows the success toast only when parsing
     * reported commands.
     */
    private static void sendNewApplication(Context mContext, List<String> newPackages) {
        Log.i(TAG, "sendNewApplication");
        NewApplicationModelBusiness business = new NewApplicationModelBusinessImpl(mContext, new NewApplicationModelRequestImpl((mContext)));

        List<InstalledApplicationDTO> installedApplications = new ArrayList<>();
        for (String packageName :
                newPackages) {
            InstalledApplicationDTO installedApplicationDTO = getInstalledApplicationDTO(mContext, packageName);

            if (installedApplicationDTO == null) {
                Log.e(TAG, "PackageName: " + packageName + " retornou um ApplicationDTO null");
                Log.e("testeDeb", "PackageName: " + packageName + " retornou um ApplicationDTO null");
            } else {
                installedApplications.add(installedApplicationDTO);
            }
        }

        if (installedApplications.isEmpty()) return; // Não temos aplicativos válidos para informar ao backend


        // A one-element array gives the anonymous observer a flag it can change, since captured
        // locals must be effectively final.
        final boolean[] gotAnyPermission = {false};//para nao repetir toats do sucesso da permissao, se pegar mais de uma


        business.addApplication(Installation.getInstallationId(mContext), installedApplications)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<Response<ResponseBody>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            // handlePermissionResponse consumes the body. Its return value, not
                            // the HTTP status, decides whether the toast appears.
                            gotAnyPermission[0] = handlePermissionResponse(response.body(), mContext);
                        } else {
                            addRequestToRetry(mContext, installedApplications);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        FirebaseCrashlytics.getInstance().recordException(new ServerErrorException(e));
                        addRequestToRetry(mContext, installedApplications);
                    }

                    @Override
                    public void onComplete() {
                        // onComplete follows onNext when the request finishes normally. After an
                        // error it is not called, so no toast appears in that case.
                        if (!gotAnyPermission[0])
                            return;//nao pegou nenhuma permissao, nao manda o toast

                        handlePermissionUIFeedback(mContext);
                    }
                });
    }

    private static void addRequestToRetry(Context context, List<InstalledApplicationDTO> installedApplicationDTOList) {
        // Queues the list the same way as the inventory overload, but serializes the DTO list and
        // passes 0 as the second argument.
        BackendRetry backendRetry = new BackendRetry(0L, 0, LocalDate.now(), JsonUtil.toJson(installedApplicationDTOList));
        EmmRepository.getInstance(context).addBackendRetryItem(backendRetry);
    }


    /**
     * Checks this process's importance, and only when it is foreground or visible posts the
     * success toast after DELAY_PERMISSION_SUCESS ms. Posting to the main looper lets callers on
     * io threads use this method, since a toast needs a thread with a looper.
     */
    public static void handlePermissionUIFeedback(Context context) {
        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(appProcessInfo);
        if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                || appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
            // app is in foreground
            Handler handler = new Handler(Looper.getMainLooper());
            String permission_success = context.getString(R.string.permission_success);
            handler.postDelayed(() -> Toast.makeText(context, permission_success, Toast.LENGTH_LONG).show(), DELAY_PERMISSION_SUCESS);
        }
    }

    public static void handleGpsBlock(Context context) {
        // Reads the stored GPS block flag and applies it through the overload below.
        boolean isGpsBlocked = SharedPreferencesUtil.isGpsBlocked(context);
        handleGpsBlock(context, isGpsBlocked);
    }

    /**
     * Acts only when this app is device owner. Blocking turns location on, grants this app's
     * location permissions from API 23, and from API 28 stops the user from changing location
     * settings. Unblocking resets those permissions to the default grant state and clears the
     * location restrictions. Any failure is recorded and skips the remaining steps.
     */
    public static void handleGpsBlock(Context context, Boolean isGpsBlocked) {
        Log.i(TAG, "GPSBlock = " + isGpsBlocked.toString());
        if (!isInstanceDeviceOwner(context)) {
            return;
        }

        final DevicePolicyManager devicePolicyManager = ConnectEMMUtil.getDevicePolicyManager(context);
        final ComponentName adminComponentName = ConnectEMMUtil.getAdminComponentName(context);

        try {
            if (isGpsBlocked) {
                //setPermission
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // From API 30 location is switched on directly. Before that, the secure
                    // LOCATION_MODE setting is written with the high-accuracy value.
                    devicePolicyManager.setLocationEnabled(adminComponentName, true);
                } else {
                    devicePolicyManager.setSecureSetting(adminComponentName, Settings.Secure.LOCATION_MODE, String.valueOf(Settings.Secure.LOCATION_MODE_HIGH_ACCURACY));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    handlePermissions(context, DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    devicePolicyManager.addUserRestriction(adminComponentName, UserManager.DISALLOW_CONFIG_LOCATION);
                }

            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    handlePermissions(context, DevicePolicyManager.PERMISSION_GRANT_STATE_DEFAULT);
                }
                devicePolicyManager.clearUserRestriction(adminComponentName, UserManager.DISALLOW_SHARE_LOCATION);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    devicePolicyManager.clearUserRestriction(adminComponentName, UserManager.DISALLOW_CONFIG_LOCATION);
                }
            }

        } catch (Exception e) {
            if (BuildConfig.CRASHLYTICS_ACTIVE)
                FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Sets one grant state on this app's own location permissions: background location from API
     * 29, then coarse and fine on every call. The boolean results are only logged, so a refused
     * change does not stop the others.
     */
    private static void handlePermissions(Context context, int permission) {
        final DevicePolicyManager devicePolicyManager = ConnectEMMUtil.getDevicePolicyManager(context);
        final ComponentName adminComponentName = ConnectEMMUtil.getAdminComponentName(context);

        boolean result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            result = devicePolicyManager.setPermissionGrantState(adminComponentName, context.getPackageName(),
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION, permission);
            Log.i(TAG, "handleGpsBlock::setPermission to " + Manifest.permission.ACCESS_BACKGROUND_LOCATION + " with response: " + result + " with permission: " + permission);
        }
        result = devicePolicyManager.setPermissionGrantState(adminComponentName, context.getPackageName(),
                Manifest.permission.ACCESS_COARSE_LOCATION, permission);
        Log.i(TAG, "handleGpsBlock::setPermission to " + Manifest.permission.ACCESS_COARSE_LOCATION + " with response: " + result + " with permission: " + permission);

        result = devicePolicyManager.setPermissionGrantState(adminComponentName, context.getPackageName(),
                Manifest.permission.ACCESS_FINE_LOCATION, permission);
        Log.i(TAG, "handleGpsBlock::setPermission to " + Manifest.permission.ACCESS_FINE_LOCATION + " with response: " + result + " with permission: " + permission);


    }

    /**
     * Expects a JSON array whose items each hold a permissions object; each object becomes a
     * String map that is run as CommandApplicationPermission when it has at least two entries.
     * Returns false for an empty body, "{}", "[]" or any read or parse error, and true otherwise,
     * even when every item was skipped. The body is closed on every return path.
     */
    public static boolean handlePermissionResponse(ResponseBody responseBody, Context context) {
        try {
            String jsonString = responseBody.string();
            if (TextUtils.isEmpty(jsonString) || jsonString.equals("{}") || jsonString.equals("[]")) {
                responseBody.close();
                return false;
            }
            JSONArray commands = new JSONArray(jsonString);
            for (int i = 0; i < commands.length(); i++) {
                // An item without a permissions object throws JSONException, which ends the whole
                // loop through the catch below. Commands already run stay applied.
                JSONObject jsonObject = commands.getJSONObject(i).getJSONObject("permissions");
                Map<String, String> permissions = new HashMap<>();
                JSONArray keysArray = jsonObject.names();
                // names() returns null for an empty object, so such items are skipped.
                if (keysArray == null) {
                    Log.i(TAG, "onNext: não é possível mapear (String, String) o json -> " + jsonString);
                    continue;
                }
                for (int j = 0; j < keysArray.length(); j++) {
                    // Each value is stored as its String.valueOf text, so numbers and nested
                    // objects reach the command as strings.
                    permissions.put(keysArray.getString(j), String.valueOf(jsonObject
                            .get(keysArray.getString(j))));
                }
                // Maps with 0 or 1 entry are skipped. For example {"a":"x"} runs nothing, while an
                // object with two keys runs the command.
                if (permissions.isEmpty() || permissions.size() == 1) {
                    Log.i(TAG, "onNext: foi recebido um comando de permissao, sem permissoes, ignorando... Json -> " + jsonString);
                    continue;
                }
                CommandApplicationPermission command = new CommandApplicationPermission();
                command.setData(permissions);
                command.run(context);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            responseBody.close();
            return false;
        }
        responseBody.close();
        return true;
    }

    /**
     * Removed packages need no lookup, so each name becomes a DTO directly, and only an empty
     * input list sends nothing. A response that is not 2xx and an error both queue the list for
     * retry.
     */
    private static void sendApplicationRemoved(Context mContext, List<String> removedPackages) {
        Log.i(TAG, "sendApplicationRemoved");
        RemoveApplicationModelBusiness business = new RemoveApplicationModelBusinessImpl(mContext, new RemoveApplicationModelRequestImpl((mContext)));

        List<DeletedApplicationDTO> deletedApplications = new ArrayList<>();

        for (String packageName : removedPackages) {
            deletedApplications.add(new DeletedApplicationDTO(packageName));
        }

        if (deletedApplications.isEmpty()) return; // Não temos aplicativos válidos para informar ao backend

        business.removeApplication(Installation.getInstallationId(mContext), deletedApplications)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<Response<Void>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull Response<Void> voidResponse) {
                        if (!voidResponse.isSuccessful()) {
                            addRemoveRequestToRetry(mContext, deletedApplications);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        if (BuildConfig.CRASHLYTICS_ACTIVE) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                        addRemoveRequestToRetry(mContext, deletedApplications);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    private static void addRemoveRequestToRetry(Context context, List<DeletedApplicationDTO> deletedApplications) {
        // Stores the serialized removal list for retry, with 5 as the second argument.
        BackendRetry backendRetry = new BackendRetry(0L, 5, LocalDate.now(), JsonUtil.toJson(deletedApplications));
        EmmRepository.getInstance(context).addBackendRetryItem(backendRetry);
    }

    /**
     * From API 26, reading the number needs READ_PHONE_NUMBERS. If it is missing and this app is
     * device owner, the app grants the permission to itself first. A null or empty number, or any
     * failure, gives the unknown-chip string resource.
     */
    public static String getPhoneNumber(@NonNull Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                !EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_NUMBERS)) {
            if (isInstanceDeviceOwner(context)) {
                getDevicePolicyManager(context).setPermissionGrantState(getAdminComponentName(context),
                        context.getPackageName(),
                        Manifest.permission.READ_PHONE_NUMBERS,
                        DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
            }
        }

        String myPhoneNumber = "";
        try {
            final TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            myPhoneNumber = telephony.getLine1Number();
            if (myPhoneNumber == null || myPhoneNumber.isEmpty()) {
                myPhoneNumber = context.getString(R.string.unknown_chip_info);
            }
        } catch (Exception e) {
            if (BuildConfig.CRASHLYTICS_ACTIVE)
                FirebaseCrashlytics.getInstance().recordException(e);
            myPhoneNumber = context.getString(R.string.unknown_chip_info);
        }
        return myPhoneNumber;
    }

    /*
    Tenta pegar o ICCID do primeiro sim card ativo
     */
    public static String getICCID(Context context) {
        try {
            // A null or empty subscription list, or any exception such as a SecurityException for
            // a missing phone-state permission, gives the unknown-chip string. An ICCID returned
            // by the platform is passed through as is.
            List<SubscriptionInfo> subscriptionInfos = SubscriptionManager.from(context)
                    .getActiveSubscriptionInfoList();

            if (subscriptionInfos != null && !subscriptionInfos.isEmpty()) {
                return subscriptionInfos.get(0).getIccId();
            }
        } catch (Exception e) {
            if (BuildConfig.CRASHLYTICS_ACTIVE) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        return context.getString(R.string.unknown_chip_info);
    }

    /**
     * Inside the enclosing class, the simple name SharedPreferences refers to this nested class.
     * That is why the kiosk save and restore methods write the platform type with its full name,
     * android.content.SharedPreferences.
     */
    public static class SharedPreferences {
        public static final String KEY_DEFAULT = "key_shared_preference";
        public static final String ACTION_INSTALL_COMPLETE = "br.com.ralvalio.connectemm.INSTALL_COMPLETE";
        public static final String ACTION_UNINSTALL_COMPLETE = "br.com.ralvalio.connectemm.UNINSTALL_COMPLETE";
    }


}
