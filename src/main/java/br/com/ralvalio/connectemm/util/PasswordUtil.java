/*
 * Clears the app's password-needed notifications, maps password command types to a policy manager,
 * and drives DevicePolicyManager password, reset-token, keyguard and package-suspension calls.
 * Token and password strings arrive possibly Base64 encoded and are decoded here, falling back to
 * raw UTF-8 bytes. A reset-token flow needs setTokenPassword to register the token first, because
 * setPassword and resetPasswordWithToken only act while isResetPasswordTokenActive reports true
 * for the admin component. getActualPasswordRestrictions and setActualPasswordRestrictions form a
 * snapshot-and-restore pair around changes such as disablePasswordRestrictions.
 */
package br.com.ralvalio.connectemm.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import br.com.ralvalio.connectemm.BuildConfig;
import br.com.ralvalio.connectemm.ConnectEMMDeviceAdminReceiver;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandPassword;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class PasswordUtil {
    public static final String TAG = "#EMM PasswordUtil";

    /**
     * On API 24 and up, or when the app is device owner, the device password notification is
     * cancelled if it is showing; otherwise nothing happens.
     */
    public static void verifyDevice(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N || ConnectEMMUtil.isInstanceDeviceOwner(context)) {
            if (NotificationUtil.hasPasswordNotificationRunning(context)) {
                NotificationUtil.cancelNotifications(context, NotificationUtil.NOTIFICATION_NEED_PASSWORD_DEVICE);
            }
        }
    }

    /**
     * Checks a different predicate than verifyDevice and applies no version or owner condition
     * before cancelling the same device notification.
     */
    public static void verifyUnlockDevice(Context context) {
        if (NotificationUtil.hasPasswordDeviceNotificationRunning(context)) {
            NotificationUtil.cancelNotifications(context, NotificationUtil.NOTIFICATION_NEED_PASSWORD_DEVICE);
        }
    }

    public static void verifyWorkProfile(Context context) {
        if (NotificationUtil.hasPasswordWorkProfileNotificationRunning(context)) {
            NotificationUtil.cancelNotifications(context, NotificationUtil.NOTIFICATION_NEED_PASSWORD_WORK_PROFILE);
        }
    }

    /**
     * Same check and cancel as verifyWorkProfile.
     */
    public static void verifyUnlockWorkProfile(Context context) {
        if (NotificationUtil.hasPasswordWorkProfileNotificationRunning(context)) {
            NotificationUtil.cancelNotifications(context, NotificationUtil.NOTIFICATION_NEED_PASSWORD_WORK_PROFILE);
        }
    }

    /**
     * The type string is upper-cased with Locale.ROOT, so "work_profile" matches WORK_PROFILE. Any
     * unknown name makes valueOf throw IllegalArgumentException, and a null string throws
     * NullPointerException.
     */
    public static boolean needPasswordWPInDeviceOwner(String passwordTypeString, Context context) {
        return CommandPassword.Profile.valueOf(passwordTypeString.toUpperCase(Locale.ROOT)) == CommandPassword.Profile.WORK_PROFILE && ConnectEMMUtil.isInstanceDeviceOwner(context);
    }

    /**
     * Any exception from the query, for example on a version without it, is reported to
     * Crashlytics when enabled and yields false.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static boolean isPackageSuspended(DevicePolicyManager dpm, ComponentName cmp, String packageName) {
        Log.i(TAG, "isPackageSuspended packageName: " + packageName);
        try {
            return dpm.isPackageSuspended(cmp, packageName);
        } catch (Exception e) {
            if (BuildConfig.CRASHLYTICS_ACTIVE) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return false;
    }

    /**
     * Removes the settings package from the caller's own set before converting it, so the caller
     * sees that entry gone afterwards and settings is never suspended or unsuspended here. The
     * flag suspends when true and unsuspends when false.
     */
    public static void suspendNow(DevicePolicyManager dpm, ComponentName cmp, Set<String> packages, boolean flag) {
        packages.remove("com.android.settings");
        String packageSuspended[] = new String[packages.size()];
        packages.toArray(packageSuspended);
        Log.i(TAG, "suspendNow packages: " + Arrays.toString(packageSuspended) + "hidden : " + flag);
        try {
            dpm.setPackagesSuspended(cmp, packageSuspended, flag);
        } catch (Exception e) {
            if (BuildConfig.CRASHLYTICS_ACTIVE) {
                Log.i(TAG, "suspendNow packages: " + e.toString());
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Lowers the requirement before setting the password. On API 31 and up it sets complexity to
     * low. Below that it requires some password, and below API 30 it also sets the minimum length
     * to 0. The boolean from setPassword is discarded.
     */
    public static void setDefaultPassword(Context context, String password, String passwordConfirm) {
        Log.i(TAG, "setDefaultPassword");
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName adminComponentName = ConnectEMMDeviceAdminReceiver.getComponentName(context);
        if (null != dpm) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                dpm.setRequiredPasswordComplexity(DevicePolicyManager.PASSWORD_COMPLEXITY_LOW);
            } else {
                dpm.setPasswordQuality(adminComponentName, DevicePolicyManager.PASSWORD_QUALITY_SOMETHING);
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                dpm.setPasswordMinimumLength(adminComponentName, 0);
            }
            setPassword(context, password, passwordConfirm);
        }
    }

    // The first value is the reset token and the second the new password, both Base64 encoded when possible.
    public static boolean setPassword(Context context, String password, String passwordConfirm) {
        Log.i(TAG, "setTokenPassword");
        byte[] resetToken;
        String passwordConvertida;
        // Each string that is not valid Base64 falls back to its raw UTF-8 bytes on its own.
        try {
            // For example "abc!" is not valid Base64 because of '!', so the token becomes its four
            // UTF-8 bytes.
            resetToken = Base64.getDecoder().decode(password);
        } catch (IllegalArgumentException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            resetToken = password.getBytes(StandardCharsets.UTF_8);
        }
        try {
            passwordConvertida = new String(Base64.getDecoder().decode(passwordConfirm));
        } catch (IllegalArgumentException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            passwordConvertida = new String(passwordConfirm.getBytes(StandardCharsets.UTF_8));
        }
        Log.i(TAG, "setTokenPassword: resetToken");
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName adminComponentName = ConnectEMMDeviceAdminReceiver.getComponentName(context);
        // Without an active token the reset is not attempted and the method returns false. The
        // reset flag stops the system from asking for credentials at boot.
        if (dpm != null && dpm.isResetPasswordTokenActive(adminComponentName)) {
            Log.i(TAG, "setTokenPassword: resetToken");
            return dpm.resetPasswordWithToken(adminComponentName, passwordConvertida, resetToken, DevicePolicyManager.RESET_PASSWORD_DO_NOT_ASK_CREDENTIALS_ON_BOOT);
        }
        return false;
    }


    /**
     * Registers the token that later reset calls must match. Only a NullPointerException, such as
     * from a null manager, is caught here; other exceptions reach the caller.
     */
    public static void setTokenPassword(Context context, String token) {
        Log.i(TAG, "setTokenPassword");

        byte[] resetToken;
        try {
            resetToken = Base64.getDecoder().decode(token);
        } catch (IllegalArgumentException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            resetToken = token.getBytes(StandardCharsets.UTF_8);
        }
        Log.i(TAG, "resetPasswordWithToken: token");
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName adminComponentName = ConnectEMMDeviceAdminReceiver.getComponentName(context);
        try {
            dpm.setResetPasswordToken(adminComponentName, resetToken);
        } catch (NullPointerException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }


    /**
     * Unlike setPassword, the new password is used as given and is not Base64 decoded. The reset
     * result is only logged and not returned.
     */
    public static void resetPasswordWithToken(Context context, String token, String passwordConfirm) {
        Log.i(TAG, "resetPasswordWithToken");

        byte[] resetToken;
        try {
            Log.i(TAG, "resetPasswordWithToken: try ");
            resetToken = Base64.getDecoder().decode(token);
        } catch (IllegalArgumentException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);

            resetToken = token.getBytes(StandardCharsets.UTF_8);
        }
        Log.i(TAG, "resetPasswordWithToken: token");
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName adminComponentName = ConnectEMMDeviceAdminReceiver.getComponentName(context);
        boolean active = dpm.isResetPasswordTokenActive(adminComponentName);
        if (active) {
            Log.i(TAG, "isResetPasswordTokenActive: token");
            try {
                Log.i(TAG, "isResetPasswordTokenActive: try ");
                boolean resetPasswordWithToken = dpm.resetPasswordWithToken(adminComponentName, passwordConfirm, resetToken, 2);
                if (resetPasswordWithToken) {
                    Log.i(TAG, "Resete ok ");
                } else {
                    Log.i(TAG, "Resete nOk ");
                }
            } catch (NullPointerException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Relaxes the password policy. It sets low complexity on API 31 and up, otherwise an
     * unspecified quality. It disables all keyguard widgets, sets a zero minimum length below API
     * 30, and sets the wipe threshold to Integer.MAX_VALUE so failed attempts do not realistically
     * trigger a wipe.
     */
    public static void disablePasswordRestrictions(ComponentName adminComponentName, DevicePolicyManager dpm) {
        //noinspection ConstantConditions
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            dpm.setRequiredPasswordComplexity(DevicePolicyManager.PASSWORD_COMPLEXITY_LOW);
        } else {
            dpm.setPasswordQuality(adminComponentName, DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
        }
        dpm.setKeyguardDisabledFeatures(adminComponentName, DevicePolicyManager.KEYGUARD_DISABLE_WIDGETS_ALL);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            dpm.setPasswordMinimumLength(adminComponentName, 0);
        }
        dpm.setMaximumFailedPasswordsForWipe(adminComponentName, Integer.MAX_VALUE);
    }

    /**
     * Returns a map with exactly three keys. On API 31 and up the "PasswordQuality" entry holds
     * the required complexity value rather than a quality constant.
     */
    public static Map<String, Integer> getActualPasswordRestrictions(ComponentName adminComponentName, DevicePolicyManager dpm) {
        Map<String, Integer> actualPasswordRestrictions = new HashMap<>();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            actualPasswordRestrictions.put("PasswordQuality", dpm.getRequiredPasswordComplexity());
        } else {
            actualPasswordRestrictions.put("PasswordQuality", dpm.getPasswordQuality(adminComponentName));
        }
        actualPasswordRestrictions.put("KeyguardDisabledFeatures", dpm.getKeyguardDisabledFeatures(adminComponentName));
        actualPasswordRestrictions.put("PasswordMinimumLength", dpm.getPasswordMinimumLength(adminComponentName));
        return actualPasswordRestrictions;
    }

    /**
     * Restores a getActualPasswordRestrictions snapshot. On API 31+ the stored value is restored
     * as the required complexity. A missing key unboxes null and throws NullPointerException.
     */
    public static void setActualPasswordRestrictions(ComponentName adminComponentName, DevicePolicyManager dpm, Map<String, Integer> actualPasswordRestrictions) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            dpm.setRequiredPasswordComplexity(actualPasswordRestrictions.get("PasswordQuality"));
        } else {
            dpm.setPasswordQuality(adminComponentName, actualPasswordRestrictions.get("PasswordQuality"));
        }
        dpm.setKeyguardDisabledFeatures(adminComponentName, actualPasswordRestrictions.get("KeyguardDisabledFeatures"));
        dpm.setPasswordMinimumLength(adminComponentName, actualPasswordRestrictions.get("PasswordMinimumLength"));
    }

    /**
     * Turns off the lock screen in up to three layers. On API 23 and up it disables the keyguard.
     * Below API 29 it passes all bits set to disable every keyguard feature. It then disables the
     * keyguard through a KeyguardLock on every version.
     */
    public static void forceUnlockScreen(Context context, ComponentName adminComponentName, DevicePolicyManager dpm) {
        if (Build.VERSION.SDK_INT >= 23) {
            dpm.setKeyguardDisabled(adminComponentName, true);
            Log.d(TAG, "setKeyguardDisabled");
        }
        if (Build.VERSION.SDK_INT < 29) {
            dpm.setKeyguardDisabledFeatures(adminComponentName, Integer.MAX_VALUE);
            Log.d(TAG, "setKeyguardDisabledFeatures");
        }
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        @SuppressLint("MissingPermission") KeyguardManager.KeyguardLock kl = km.newKeyguardLock("name");
        kl.disableKeyguard();
        Log.d(TAG, "disableKeyguard");
    }


    /**
     * Picks which manager a password command targets. For a work profile it returns null on a
     * device owner and the admin manager otherwise. For the device it returns the admin manager on
     * a device owner and the parent-profile instance otherwise. A null or empty type gives null,
     * and an unknown name throws IllegalArgumentException.
     */
    public static DevicePolicyManager getCorrectDPCFromMap(Context context, Map<String, String> ctx) {
        String passwordTypeString = ctx.get("passwordType");
        if (passwordTypeString != null && !passwordTypeString.isEmpty()) {
            CommandPassword.Profile passwordType = CommandPassword.Profile.valueOf(passwordTypeString.toUpperCase(Locale.ROOT));
            if (passwordType == CommandPassword.Profile.WORK_PROFILE) {
                if (ConnectEMMUtil.isInstanceDeviceOwner(context)) {
                    return null;
                } else {
                    return ConnectEMMUtil.getAdminDevicePolicyManager(context);
                }
            } else if (passwordType == CommandPassword.Profile.DEVICE) {
                if (ConnectEMMUtil.isInstanceDeviceOwner(context)) {
                    return ConnectEMMUtil.getAdminDevicePolicyManager(context);
                } else {
                    return ConnectEMMUtil.getParentProfileInstance(ConnectEMMUtil.getAdminDevicePolicyManager(context), context);
                }
            }
        }
        return null;
    }
}
