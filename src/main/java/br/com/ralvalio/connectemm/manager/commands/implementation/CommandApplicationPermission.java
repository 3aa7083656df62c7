/*
 * Applies runtime permission grant states for one package through DevicePolicyManager. internalRun
 * treats every command data key except package, command, created_at and command_uuid as a
 * permission name. It maps that key's value 0, 1 or 2 to the default, granted or denied state,
 * drops other values, and then calls setPermission for each entry it kept. Nothing is applied
 * below Android M.
 */
package br.com.ralvalio.connectemm.manager.commands.implementation;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import br.com.ralvalio.connectemm.ConnectEMMDeviceAdminReceiver;
import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

public class CommandApplicationPermission extends CommandBase {
    public final static String KEY_PACKAGE = "package";

    private static final String TAG = "#EMM CmmndApplctnPrmssn";

    private Context mContext;

    /**
     * Set in internalRun and read by setPermission, so it must be assigned before the second loop
     * runs.
     */
    private String packageName;

    @Override
    public void internalRun(Context context) {
        mContext = context;
        Map<String, String> data = getData();

        Map<String, Integer> permissions = new HashMap<>();
        // String.valueOf turns a missing package into the text "null" before it is corrected.
        packageName = ConnectEMMUtil.getCorrectPackageName(String.valueOf(data.get(KEY_PACKAGE)));

        // Entries are collected first and applied in a second loop; for example,
        // {"package":"x","android.permission.CAMERA":"1","foo":"9"} keeps CAMERA as granted and
        // drops foo.
        for (Map.Entry<String, String> stringStringEntry : data.entrySet()) {
            if(isAPermissionKey(stringStringEntry.getKey())) {


                int permission = getPermission(stringStringEntry.getValue());

                if(permission >= 0) {
                    permissions.put(stringStringEntry.getKey(), permission);
                }

            }
        }

        for (Map.Entry<String, Integer> stringIntegerEntry : permissions.entrySet()) {
            setPermission(stringIntegerEntry.getKey(), stringIntegerEntry.getValue());
        }


    }

    private boolean isAPermissionKey(String key) {
        return ! (key.equals(KEY_PACKAGE) || key.equals("command") ||
                key.equals("created_at") || key.equals("command_uuid"));
    }

    /**
     * Returns -1 for any number outside 0 to 2 and for text that is not an integer, and the caller
     * skips those entries; a parse failure is also printed and recorded to Crashlytics.
     */
    private int getPermission(String valueReceived) {
        int enumEquivalent;

        try {
            int intReceived = Integer.parseInt(valueReceived);

            switch (intReceived) {
                case 0:
                    enumEquivalent = DevicePolicyManager.PERMISSION_GRANT_STATE_DEFAULT;
                    break;

                case 1:
                    enumEquivalent = DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED;
                    break;

                case 2:
                    enumEquivalent = DevicePolicyManager.PERMISSION_GRANT_STATE_DENIED;
                    break;

                default:
                    enumEquivalent = -1;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            enumEquivalent = -1;
        }

        return enumEquivalent;
    }

    private void setPermission(String permission, int permissionGranted) {
        // setPermissionGrantState exists from API 23, so older devices return without making any
        // change.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        ComponentName adminComponent = ConnectEMMDeviceAdminReceiver.getComponentName(mContext);
        DevicePolicyManager devicePolicyManager = ConnectEMMUtil.getDevicePolicyManager(mContext);


        // The result is only logged, so a false return does not stop the remaining entries from
        // being applied.
        boolean success = devicePolicyManager.setPermissionGrantState(
                adminComponent,
                packageName,
                permission,
                permissionGranted);

        Log.i(TAG, "success :" + success);
    }

    @Override
    public void runAfterFeedback(Context context) {

    }

}
