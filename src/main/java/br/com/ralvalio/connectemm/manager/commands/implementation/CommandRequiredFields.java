package br.com.ralvalio.connectemm.manager.commands.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.util.NotificationUtil;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Asks the user, by a notification, for the registration fields listed in fields; a tap opens
 * UserInfoActivity with them. Skipped while the kiosk runs.
 */
public class CommandRequiredFields extends CommandBase {

    private static final String KEY_FIELDS = "fields";
    private static final String KEY_MESSAGE = "message";

    @Override
    protected void internalRun(Context context) {
        if (SharedPreferencesUtil.isRunnningKioskMode(context)) {
            return;
        }
        String message = getData().get(KEY_MESSAGE);
        NotificationUtil.createNotificationNewFields(context, message == null ? "" : message,
                new ArrayList<>(Arrays.asList(getData().get(KEY_FIELDS).split("\\s*,\\s*"))));
    }

    @Override
    public void runAfterFeedback(Context context) {

    }
}
