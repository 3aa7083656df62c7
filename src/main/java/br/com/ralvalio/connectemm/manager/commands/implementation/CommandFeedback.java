/*
 * Sends the backend feedback for this command, carrying the status code named in its data.
 */
package br.com.ralvalio.connectemm.manager.commands.implementation;

import android.content.Context;
import android.util.Log;

import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.model.CommandFeedbackModel;
import br.com.ralvalio.connectemm.util.FeedbackUtil;

import java.util.Map;

public class CommandFeedback extends CommandBase {

    public static final String STATUS_CODE = "status_code";
    private CommandFeedbackModel commandFeedbackModel;
    @Override
    public void internalRun(final Context context) {

        Log.d("#EMM CommandBase", "internalRun");
        Map<String, String> map = getData();
        commandFeedbackModel = new CommandFeedbackModel(getCommandUuid());
        // Enum valueOf needs the exact constant name. A mismatched or differently cased value
        // throws IllegalArgumentException, and a missing key throws NullPointerException, so in
        // either case no feedback is sent.
        commandFeedbackModel.setStatusCode(CommandFeedbackModel.StatusCode.valueOf(map.get(STATUS_CODE)));
        Log.d("#EMM CommandBase", "commandFeedbackModel " + CommandFeedbackModel.StatusCode.valueOf(map.get(STATUS_CODE)));
        FeedbackUtil.INSTANCE.sendFeedback(context, commandFeedbackModel);
    }

    @Override
    public void runAfterFeedback(Context context) {

    }
}
