/*
 * Resets the device password from command data. It checks for a password value, gets a
 * DevicePolicyManager from PasswordUtil using the same data, and resets only when a password token
 * is present. On Android O and later the reset goes through PasswordUtil.resetPasswordWithToken;
 * older versions call resetPassword directly. Each missing input ends the run with error feedback
 * for this command's UUID.
 */
package br.com.ralvalio.connectemm.manager.commands.implementation;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.model.CommandFeedbackModel;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.FeedbackUtil;
import br.com.ralvalio.connectemm.util.PasswordUtil;

import java.util.Map;

public class CommandSetPassword extends CommandBase {
    private static final String TAG = "#EMM CommandDsblPsswrd";
    /**
     * Reset token read from the command data. An empty or absent token blocks the reset on every
     * Android version.
     */
    private String passwordToken = null;
    private static final String KEY_PROFILE_TYPE = "passwordType";
    private static final String KEY_PASSWORD_TOKEN = "passwordToken";
    private static final String KEY_PASSWORD_VALUE = "passwordValue";
    private Map<String, String> values;

    private Context mContext;
    private CommandFeedbackModel commandFeedbackModel;
    private ComponentName admin;

    @Override
    public void internalRun(Context context) {
        Log.i(TAG, " internalRun ");
        this.mContext = context;
        this.commandFeedbackModel = new CommandFeedbackModel(getCommandUuid());
        values = getData();
        // A missing passwordValue is rejected with error feedback and nothing is reset.
        String password = values.get(KEY_PASSWORD_VALUE);
        if (password == null) {
            this.commandFeedbackModel.error("without password value");
            FeedbackUtil.INSTANCE.sendFeedback(context, commandFeedbackModel);
            return;
        }
        admin = ConnectEMMUtil.getAdminComponentName(mContext);
        passwordToken = values.get(KEY_PASSWORD_TOKEN);
        // A null result is reported below as a missing password type.
        DevicePolicyManager dpm = PasswordUtil.getCorrectDPCFromMap(mContext, values);

        if (dpm == null) {
            this.commandFeedbackModel.error("without password type");
            FeedbackUtil.INSTANCE.sendFeedback(context, commandFeedbackModel);
            return;
        }


        if (!TextUtils.isEmpty(passwordToken)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PasswordUtil.resetPasswordWithToken(
                        mContext,
                        passwordToken,
                        password
                );
            } else {
                // The flag lets the device start after the reset without asking for credentials at
                // boot. The boolean result is only logged.
                boolean result = dpm.resetPassword(password, DevicePolicyManager.RESET_PASSWORD_DO_NOT_ASK_CREDENTIALS_ON_BOOT);
                Log.i(TAG, "resetPassword: " + result);
            }
        } else {
            // This error is reached only after the value and manager checks have passed.
            this.commandFeedbackModel.error("without password token");
            FeedbackUtil.INSTANCE.sendFeedback(context, commandFeedbackModel);

        }


    }

    @Override
    public void runAfterFeedback(Context context) {

    }
}
