/*
 * Applies three cross-profile policies from boolean strings in the command data: copy-paste
 * between profiles, screen capture, and intent sharing. Each flag is parsed with Boolean.valueOf,
 * so anything other than a case-insensitive "true", including a missing key, counts as false and
 * turns the restriction on. When sharing is enabled, an intent filter is added for each action in
 * a fixed list, letting intents from the parent profile be handled in the managed profile.
 */
package br.com.ralvalio.connectemm.manager.commands.implementation;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.UserManager;
import android.util.Log;

import br.com.ralvalio.connectemm.ConnectEMMDeviceAdminReceiver;
import br.com.ralvalio.connectemm.manager.commands.CommandBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sharing between android groups
 */

public class CommandShared extends CommandBase {

    public static final String TAG = "#EMM CommandShrd";
    /**
     * Filled by setActionsKnow each time sharing is enabled. It is only appended to and never
     * cleared.
     */
    private List<String> actionsKnow = new ArrayList<>();
    private static final String KEY_SCREEN_SHOT = "screenShot";
    private static final String KEY_COPY_PAST = "copyPast";
    private static final String KEY_SHARED = "shared";

    @Override
    public void internalRun(Context context) {
        Map<String, String> values = getData();
        // DevicePolicyManager throws a SecurityException on these calls unless this app is the
        // active admin named by adminComponentName.
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName adminComponentName = ConnectEMMDeviceAdminReceiver.getComponentName(context);

        boolean copyPastEnabled = Boolean.valueOf(values.get(KEY_COPY_PAST));
        boolean screenShotEnable = Boolean.valueOf(values.get(KEY_SCREEN_SHOT));
        boolean sharedEnabled = Boolean.valueOf(values.get(KEY_SHARED));

        if (copyPastEnabled) {
            devicePolicyManager.clearUserRestriction(adminComponentName, UserManager.DISALLOW_CROSS_PROFILE_COPY_PASTE);
        } else {
            devicePolicyManager.addUserRestriction(adminComponentName, UserManager.DISALLOW_CROSS_PROFILE_COPY_PASTE);
        }

        if (screenShotEnable) {
            // The flag is negated: enabling screenshots means capture is not disabled.
            devicePolicyManager.setScreenCaptureDisabled(adminComponentName, false);
        } else {
            devicePolicyManager.setScreenCaptureDisabled(adminComponentName, true);
        }

        // When sharing is false, the cross-profile intent filters set by this admin are cleared.
        if (sharedEnabled) {
            setActionsKnow();
            for (final String action : actionsKnow) {
                // Each filter matches on the action alone, with no data type or category.
                devicePolicyManager.addCrossProfileIntentFilter(adminComponentName,
                        new IntentFilter(action),
                        DevicePolicyManager.FLAG_PARENT_CAN_ACCESS_MANAGED);
                Log.i(TAG, "addCrossProfileIntentFilter  action" + action);
            }
        } else {
            // Removes every cross-profile filter this admin has added, not only the ones from
            // setActionsKnow.
            devicePolicyManager.clearCrossProfileIntentFilters(adminComponentName);
        }
    }

    /**
     * Appends the fixed set of intent actions allowed to cross from the parent profile into the
     * managed profile.
     */
    private void setActionsKnow() {
        actionsKnow.add(Intent.ACTION_VIEW);
        actionsKnow.add(Intent.ACTION_CHOOSER);
        actionsKnow.add(Intent.ACTION_CARRIER_SETUP);
        actionsKnow.add(Intent.ACTION_WEB_SEARCH);
        actionsKnow.add(Intent.ACTION_CALL);
        actionsKnow.add(Intent.ACTION_APPLICATION_PREFERENCES);
        actionsKnow.add(Intent.ACTION_ASSIST);
        actionsKnow.add(Intent.ACTION_ATTACH_DATA);
        actionsKnow.add(Intent.ACTION_CAMERA_BUTTON);
        actionsKnow.add(Intent.ACTION_CREATE_DOCUMENT);
        actionsKnow.add(Intent.ACTION_VIEW);
        actionsKnow.add(Intent.ACTION_EDIT);
        actionsKnow.add(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        actionsKnow.add(Intent.ACTION_GET_CONTENT);
        actionsKnow.add(Intent.ACTION_INPUT_METHOD_CHANGED);
        actionsKnow.add(Intent.ACTION_INSERT);
        actionsKnow.add(Intent.ACTION_INSERT_OR_EDIT);
        actionsKnow.add(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        actionsKnow.add(Intent.ACTION_SEND);
        actionsKnow.add(Intent.ACTION_MEDIA_SHARED);
    }

    @Override
    public void runAfterFeedback(Context context) {

    }
}
