/*
 * Grants runtime permissions to apps and clears install-related user restrictions through the
 * DevicePolicyManager of this app's admin component. Most calls need the app to hold a profile or
 * device owner role, and failures are mostly reported to Crashlytics rather than thrown.
 */
package br.com.ralvalio.connectemm.util;

import android.Manifest;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.UserManager;
import android.util.Log;

import br.com.ralvalio.connectemm.BuildConfig;
import br.com.ralvalio.connectemm.ConnectEMMDeviceAdminReceiver;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class PermissionUtil {

    private final static String TAG = "#EMM PermissionUtil";

    /**
     * Grants the target package every permission that this app's own package requests, not the
     * ones the target requests. Any exception stops the loop at that permission and leaves earlier
     * grants in place. This includes a null requestedPermissions array when this app requests
     * none.
     */
    public static void setPermissions(Context context, String packageName) {
        try {

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            for (String permission : packageInfo.requestedPermissions) {

                ComponentName componentName = ConnectEMMDeviceAdminReceiver.getComponentName(context);

                ConnectEMMUtil.getDevicePolicyManager(context).getPermissionPolicy(componentName);
                ConnectEMMUtil.getDevicePolicyManager(context).setPermissionGrantState(componentName, packageName, permission, DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Clears four restrictions in order. An exception stops the remaining clears, and the earlier
     * ones stay cleared.
     */
    public static void removeRestrictions(Context context) {

        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName componentName = ConnectEMMDeviceAdminReceiver.getComponentName(context);
        try {

            dpm.clearUserRestriction(componentName, UserManager.DISALLOW_INSTALL_APPS);
            dpm.clearUserRestriction(componentName, UserManager.DISALLOW_UNINSTALL_APPS);
            dpm.clearUserRestriction(componentName, UserManager.DISALLOW_MOUNT_PHYSICAL_MEDIA);
            dpm.clearUserRestriction(componentName, UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES);
            Log.e(TAG, "removeRestrictions ok ");
        } catch (Exception e) {
            if (BuildConfig.CRASHLYTICS_ACTIVE) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Grants a fixed permission set to a hard-coded package. No exception is caught, so a failed
     * grant reaches the caller and skips the grants after it.
     */
    public static void applyPermissions(Context context) {

        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName adminComponentName = ConnectEMMDeviceAdminReceiver.getComponentName(context);

        dpm.setPermissionGrantState(adminComponentName, "br.com.ralvalio.connectemm.hom", Manifest.permission.REQUEST_INSTALL_PACKAGES, DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
        dpm.setPermissionGrantState(adminComponentName, "br.com.ralvalio.connectemm.hom", Manifest.permission.INSTALL_PACKAGES, DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
        dpm.setPermissionGrantState(adminComponentName, "br.com.ralvalio.connectemm.hom", Manifest.permission.WRITE_EXTERNAL_STORAGE, DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
        dpm.setPermissionGrantState(adminComponentName, "br.com.ralvalio.connectemm.hom", Manifest.permission.READ_EXTERNAL_STORAGE, DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
        dpm.setPermissionGrantState(adminComponentName, "br.com.ralvalio.connectemm.hom", Manifest.permission.DELETE_PACKAGES, DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
        // Only on API 26 and up, since the comparison is strictly greater than 25.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            dpm.setPermissionGrantState(adminComponentName, "br.com.ralvalio.connectemm.hom", Manifest.permission.REQUEST_DELETE_PACKAGES, DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
        }
    }
}
