package br.com.ralvalio.connectemm.manager.commands.implementation;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import br.com.ralvalio.connectemm.ConnectEMMDeviceAdminReceiver;
import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.model.CommandFeedbackModel;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.FeedbackUtil;
import br.com.ralvalio.connectemm.util.NotificationUtil;
import br.com.ralvalio.connectemm.util.PasswordUtil;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Requires a screen lock on the profile named by passwordType. Until the user sets one, the
 * command's uuid waits in the pending set, the user is notified and the managed apps are hidden;
 * ConnectEMMDeviceAdminReceiver.onPasswordChanged acknowledges and lifts that.
 */
public class CommandPassword extends CommandBase {

    private static final String KEY_PASSWORD_TYPE = "passwordType";

    @Override
    protected void internalRun(Context context) {
        Map<String, String> values = getData();
        CommandFeedbackModel commandFeedbackModel = new CommandFeedbackModel(getCommandUuid());
        String profile = String.valueOf(values.get(KEY_PASSWORD_TYPE));
        DevicePolicyManager devicePolicyManager = PasswordUtil.getCorrectDPCFromMap(context, values);

        if (devicePolicyManager == null) {
            commandFeedbackModel.error("without password type");
            FeedbackUtil.INSTANCE.sendFeedback(context, commandFeedbackModel);
            return;
        }
        if (PasswordUtil.needPasswordWPInDeviceOwner(profile, context)) {
            commandFeedbackModel.error("work profile password on a device owner");
            FeedbackUtil.INSTANCE.sendFeedback(context, commandFeedbackModel);
            return;
        }

        ComponentName admin = ConnectEMMUtil.getAdminComponentName(context);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            devicePolicyManager.setRequiredPasswordComplexity(DevicePolicyManager.PASSWORD_COMPLEXITY_LOW);
        } else {
            devicePolicyManager.setPasswordQuality(admin, DevicePolicyManager.PASSWORD_QUALITY_SOMETHING);
        }

        Profile profileCmd = Profile.valueOf(profile.toUpperCase(Locale.ROOT));
        boolean sufficient = profileCmd == Profile.DEVICE
                ? ConnectEMMDeviceAdminReceiver.isPasswordDeviceSufficient(context)
                : ConnectEMMDeviceAdminReceiver.isPasswordWorkProfileSufficient(context);
        if (sufficient) return;

        Set<String> uuids = new HashSet<>(SharedPreferencesUtil.getPasswordFeedbackUUid(context));
        uuids.add(getCommandUuid());
        SharedPreferencesUtil.setPasswordFeedbackUUid(context, uuids);
        SharedPreferencesUtil.setPasswordPending(context, true);
        if (profileCmd == Profile.DEVICE) {
            NotificationUtil.createNotificationNewPassword(context);
        } else {
            NotificationUtil.createNotificationWorkProfile(context);
        }
        hiddenPackages(context);
    }

    @Override
    public void runAfterFeedback(Context context) {

    }

    public enum Profile {
        DEVICE, WORK_PROFILE
    }
}
