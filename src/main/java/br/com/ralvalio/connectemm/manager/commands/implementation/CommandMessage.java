/*
 * Shows a notification from the command's message and title data and saves the message through
 * ConnectEMMMessagingService; nothing happens when the data has no message key.
 */
package br.com.ralvalio.connectemm.manager.commands.implementation;

import android.content.Context;
import android.util.Log;

import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.service.ConnectEMMMessagingService;
import br.com.ralvalio.connectemm.util.NotificationUtil;

public class CommandMessage extends CommandBase {

    private static final String KEY_MESSAGE = "message";
    private static final String KEY_TITLE = "title";
    private Context mContext;

    @Override
    public void internalRun(final Context mContext) {
        Log.i("#EMM CommandBase", " internalRun ");
        this.mContext = mContext;
        if (getData().containsKey(KEY_MESSAGE)) {

            String message = (String) getData().get(KEY_MESSAGE);
            // The title is read without a key check, so it is null when absent and passed on as
            // is.
            String title = (String) getData().get(KEY_TITLE);
            NotificationUtil.createNotification(mContext, title, message);
            ConnectEMMMessagingService.saveMessage(mContext, message);
        }
    }

    @Override
    public void runAfterFeedback(Context context) {

    }
}
