/*
 * Defines a command whose run and after-feedback steps are both empty, so running it has no effect
 * here.
 */
package br.com.ralvalio.connectemm.manager.commands.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.manager.commands.CommandBase;

public class CommandPackage extends CommandBase {

    public static final String TAG = "#EMM CommndPckg";

    @Override
    public void internalRun(Context mContext) {}

    @Override
    public void runAfterFeedback(Context context) {}
}
