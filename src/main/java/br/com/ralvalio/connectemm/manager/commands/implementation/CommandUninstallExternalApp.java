package br.com.ralvalio.connectemm.manager.commands.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.InstallationUtil;

/**
 * Uninstalls an app and keeps its store entry, so it can be installed again.
 */
public class CommandUninstallExternalApp extends CommandBase {

    private static final String KEY_PACKAGE = "package";

    @Override
    protected void internalRun(Context context) {
        InstallationUtil.uninstallPackage(context, ConnectEMMUtil.getCorrectPackageName(getData().get(KEY_PACKAGE)));
    }

    @Override
    public void runAfterFeedback(Context context) {

    }
}
