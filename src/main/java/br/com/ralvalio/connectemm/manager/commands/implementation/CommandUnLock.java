/*
 * Handles a remote unlock command by reading the password type and reset token from the command
 * data. It refuses the command with error feedback when the type is missing, when kiosk mode is
 * running, or when PasswordUtil reports that the type needs a device-owner password. Otherwise it
 * shows a notification for the profile, clears the password with the token, marks a new password
 * as pending and calls hiddenPackages. The mContext field is set at the start of internalRun, and
 * removeLock relies on it, so removeLock must only run after that assignment.
 */
package br.com.ralvalio.connectemm.manager.commands.implementation;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import br.com.ralvalio.connectemm.ConnectEMMDeviceAdminReceiver;
import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.model.CommandFeedbackModel;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.FeedbackUtil;
import br.com.ralvalio.connectemm.util.NotificationUtil;
import br.com.ralvalio.connectemm.util.PasswordUtil;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;

import java.util.Locale;
import java.util.Map;

public class CommandUnLock extends CommandBase
{

    private static final String TAG = "#EMM CommandUnLock";

    public static final String PASSWORD_TOKEN = "passwordToken";
    private static final String KEY_PROFILE_TYPE = "passwordType";

    private Context mContext;
    private Map<String, String> values;

    private CommandFeedbackModel commandFeedbackModel;

    @Override
    public void internalRun(Context context)
    {
        this.mContext = context;
        this.commandFeedbackModel = new CommandFeedbackModel(getCommandUuid());

        // The data map must be non-null, since both keys are read from it without a check; either
        // value may still be null.
        values = this.getData();
        final String passwordToken = values.get(PASSWORD_TOKEN);
        final String profile = values.get(KEY_PROFILE_TYPE);
        Log.i(TAG, "internalRun ");


        // A null or empty type skips every other check and goes to the final else, which reports
        // "without password type" as an error.
        if (!(profile == null || profile.isEmpty())) {
            if (!SharedPreferencesUtil.isRunnningKioskMode(context)) {
                if (!PasswordUtil.needPasswordWPInDeviceOwner(profile, context)) {
                    // valueOf matches enum names exactly, so the value is upper-cased first, e.g.
                    // "work_profile" becomes WORK_PROFILE; text matching no constant throws
                    // IllegalArgumentException here, before any feedback is sent.
                    CommandPassword.Profile typePassword = CommandPassword.Profile.valueOf(profile.toUpperCase(Locale.ROOT));
                    switch (typePassword) {
                        case DEVICE: {
                            Log.i(TAG, "profile DEVICE ");
                            NotificationUtil.createNotificationNewPassword(this.mContext);
                            break;
                        }
                        case WORK_PROFILE: {
                            Log.i(TAG, "profile WORK_PROFILE ");
                            NotificationUtil.createNotificationWorkProfile(this.mContext);
                            break;
                        }
                    }
                    // These three steps run whether or not the switch matched a case. removeLock
                    // itself does nothing for a null or empty token or below Android O, yet the
                    // password is still marked pending.
                    removeLock(passwordToken);
                    SharedPreferencesUtil.setPasswordPending(this.mContext, true);
                    hiddenPackages(this.mContext);
                } else {
                    this.commandFeedbackModel.error("Command not enable this device");
                    FeedbackUtil.INSTANCE.sendFeedback(context, this.commandFeedbackModel);
                }
            } else {

                this.commandFeedbackModel.error("Command not enable this device");
                FeedbackUtil.INSTANCE.sendFeedback(context, this.commandFeedbackModel);
            }

        }else {
            Log.i(TAG, "profile isNull or isEmpty");
            this.commandFeedbackModel.error("without password type");
            FeedbackUtil.INSTANCE.sendFeedback(context, this.commandFeedbackModel);
        }
    }

    @Override
    public void runAfterFeedback(Context context)
    {
    }

    /**
     * Order matters here: the current restrictions are read before being disabled, so that after
     * the token reset to an empty password and the forced unlock, the original values can be
     * written back.
     */
    private void removeLock(String token) {
        if(token != null && !token.isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ComponentName componentName = ConnectEMMDeviceAdminReceiver.getComponentName(mContext);
                DevicePolicyManager devicePolicyManager = ConnectEMMUtil.getDevicePolicyManager(mContext);
                Map<String, Integer> mapOriginalRestriction = PasswordUtil.getActualPasswordRestrictions(componentName, devicePolicyManager);
                PasswordUtil.disablePasswordRestrictions(componentName, devicePolicyManager);
                PasswordUtil.resetPasswordWithToken(mContext, token, "");
                PasswordUtil.forceUnlockScreen(mContext, componentName, devicePolicyManager);
                PasswordUtil.setActualPasswordRestrictions(componentName, devicePolicyManager, mapOriginalRestriction);
            }
        }
    }
}
