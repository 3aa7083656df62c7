package br.com.ralvalio.connectemm.manager.commands.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.util.JobsUtil;

/**
 * Defers the push-token upload to a job that runs once a network is there.
 */
public class CommandSendRefreshToken extends CommandBase {

    @Override
    protected void internalRun(Context context) {
        JobsUtil.createJobForRefreshToken(context);
    }

    @Override
    public void runAfterFeedback(Context context) {

    }
}
