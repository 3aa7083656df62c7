package br.com.ralvalio.connectemm.manager.commands.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.repository.EmmRepository;
import br.com.ralvalio.connectemm.util.CommandUtil;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.InstallationUtil;

import java.util.ArrayList;
import java.util.Set;

/**
 * Takes apps out of the corporate store: uninstalls each of packages and deletes its store entry.
 */
public class CommandRemoveExternalApp extends CommandBase {

    private static final String TAG = "#EMM CmdRemoveExtApp";
    private static final String KEY_PACKAGES = "packages";

    @Override
    protected void internalRun(Context context) {
        Set<String> packages = CommandUtil.convertPackagesStringToSet(TAG, getData().get(KEY_PACKAGES));
        for (String packageName : packages) {
            InstallationUtil.uninstallPackage(context, packageName);
            ConnectEMMUtil.informActivityAboutPackageModify(context, packageName);
        }
        EmmRepository.getInstance(context).deleteByPackageNames(new ArrayList<>(packages));
    }

    @Override
    public void runAfterFeedback(Context context) {

    }
}
