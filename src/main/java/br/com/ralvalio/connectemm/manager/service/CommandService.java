/*
 * Runs a command object against an Android context by handing it straight to the command's own run
 * method.
 */
package br.com.ralvalio.connectemm.manager.service;

import android.content.Context;

import br.com.ralvalio.connectemm.manager.commands.CommandBase;

public class CommandService {

    private final static String TAG = "#EMM CommandService";

    public static void apply(CommandBase commandBase, Context ctx) {
        commandBase.run(ctx);
    }
}
