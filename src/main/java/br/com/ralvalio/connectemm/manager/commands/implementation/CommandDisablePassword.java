/*
 * Lifts the password requirement set for a device or work profile and undoes the app restrictions
 * tied to a pending password. internalRun picks the DevicePolicyManager matching the command's
 * profile, clears the password restrictions and unhides the packages listed for hiding. On Android
 * N and later it also unsuspends them. It then clears the pending-password flag, cancels the
 * matching reminder notification and, on Android O and later, resets the password with the
 * supplied token. Feedback is sent only when no DevicePolicyManager is found.
 */
package br.com.ralvalio.connectemm.manager.commands.implementation;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.model.CommandFeedbackModel;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.FeedbackUtil;
import br.com.ralvalio.connectemm.util.NotificationUtil;
import br.com.ralvalio.connectemm.util.PasswordUtil;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

public class CommandDisablePassword extends CommandBase {

    private static final String TAG = "#EMM CommandDsblPsswrd";
    public static final int WITHOUT_LENGTH = 0;
    public static final String PASSWORD_TOKEN = "passwordToken";
    private Context mContext;
    ComponentName admin;
    String passwordToken = null;
    private Map<String, String> values;
    private CommandFeedbackModel commandFeedbackModel;


    @Override
    public void internalRun(Context context) {

        mContext = context;
        commandFeedbackModel = new CommandFeedbackModel(getCommandUuid());
        values = getData();
        String profile = String.valueOf(values.get("passwordType"));
        admin = ConnectEMMUtil.getAdminComponentName(context);
        passwordToken = values.get(PASSWORD_TOKEN);
        DevicePolicyManager devicePolicyManager = PasswordUtil.getCorrectDPCFromMap(mContext, values);

        // Without a policy manager nothing is changed; an error feedback is sent and the command
        // stops.
        if (devicePolicyManager == null) {
            commandFeedbackModel.error("without profile type");
            FeedbackUtil.INSTANCE.sendFeedback(context, commandFeedbackModel);
            return;
        }

        PasswordUtil.disablePasswordRestrictions(admin, devicePolicyManager);

        // Unhiding uses the PASSWORD_CHANGE cause, the same cause CommandHide uses when it toggles
        // the same packages.
        ConnectEMMUtil.toggleHidden(mContext, new ArrayList<>(SharedPreferencesUtil.getPackagesApplyHidden(mContext)), false, ConnectEMMUtil.CauseHidden.PASSWORD_CHANGE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            PasswordUtil.suspendNow(devicePolicyManager, admin, new HashSet<>(SharedPreferencesUtil.getPackagesApplyHidden(mContext)), false);
        }

        // Clearing the flag lets a later unhide in CommandHide proceed, since that command refuses
        // to unhide while a password is pending.
        SharedPreferencesUtil.setPasswordPending(mContext, false);
        // The type is upper-cased with Locale.ROOT, so "work_profile" maps to WORK_PROFILE
        // whatever the device locale.
        CommandPassword.Profile profileCmd = CommandPassword.Profile.valueOf(profile.toUpperCase(Locale.ROOT));

        switch (profileCmd) {
            case DEVICE: {
                if(NotificationUtil.hasPasswordDeviceNotificationRunning(mContext)) {
                    NotificationUtil.cancelNotifications(context, NotificationUtil.NOTIFICATION_NEED_PASSWORD_DEVICE);
                }
                break;
            }
            case WORK_PROFILE: {
                if(NotificationUtil.hasPasswordWorkProfileNotificationRunning(mContext)) {
                    NotificationUtil.cancelNotifications(context, NotificationUtil.NOTIFICATION_NEED_PASSWORD_WORK_PROFILE);
                }
                break;
            }
        }

        // The token reset runs only when a token was sent and the platform is O or later, passing
        // an empty string as its last argument.
        if (!TextUtils.isEmpty(passwordToken)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PasswordUtil.resetPasswordWithToken(mContext, passwordToken, "");
            }
        }



    }


    @Override
    public void runAfterFeedback(Context context) {

    }
}
