package br.com.ralvalio.connectemm.manager.commands.implementation;

import android.content.Context;
import android.util.Log;

import br.com.ralvalio.connectemm.ConnectEMMDeviceAdminReceiver;
import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.model.CommandFeedbackModel;
import br.com.ralvalio.connectemm.util.FeedbackUtil;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;

import com.google.android.apps.work.dpcsupport.AndroidForWorkAccountSupport;
import com.google.android.apps.work.dpcsupport.WorkAccountsRemovedCallback;

/**
 * Removes the managed Google Play accounts and the Play Store's account restriction, the inverse
 * of CommandAddAccountGP.
 */
public class CommandRemoveAccountGP extends CommandBase {

    private static final String TAG = "#EMM CmdRemoveAccGP";

    @Override
    protected void internalRun(Context context) {
        CommandFeedbackModel commandFeedbackModel = new CommandFeedbackModel(getCommandUuid());
        new AndroidForWorkAccountSupport(context, ConnectEMMDeviceAdminReceiver.getComponentName(context))
                .removeAllAndroidForWorkAccounts(new WorkAccountsRemovedCallback() {
                    @Override
                    public void onSuccess() {
                        SharedPreferencesUtil.setAccountLinkedGooglePlay(context, false);
                        CommandAddAccountRestrictionGP.removeRestrictionOnGP(context);
                    }

                    @Override
                    public void onFailure(Error error) {
                        Log.i(TAG, "onFailure " + error);
                        commandFeedbackModel.error(error.name());
                        FeedbackUtil.INSTANCE.sendFeedback(context, commandFeedbackModel);
                    }
                });
    }

    @Override
    public void runAfterFeedback(Context context) {

    }
}
