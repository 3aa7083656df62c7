/*
 * Syncs external apps from a catalog command. The data carries a "packages" list plus per-package
 * fields keyed as package_field. Pending install jobs are cancelled first. Packages with no
 * AppModelPrivate record in the repository go to CommandInstallExternalApp, and those with a
 * record go to CommandUpdateAppExternal. Each sub-command gets a new map whose keys have the
 * package prefix removed and is started with run. An empty or missing list only cancels the
 * pending install jobs.
 */
package br.com.ralvalio.connectemm.manager.commands.implementation;

import android.content.Context;
import android.util.Log;

import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.manager.commands.CommandEnum;
import br.com.ralvalio.connectemm.model.roomModels.AppModelPrivate;
import br.com.ralvalio.connectemm.repository.EmmRepository;
import br.com.ralvalio.connectemm.util.CommandUtil;
import br.com.ralvalio.connectemm.util.JobsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class CommandSyncCatalogExternalApp extends CommandBase {

    private static final String TAG = "#EMM ComndSyCtgExtnlApp";

    /**
     * Static, so it is shared by all instances and overwritten by each run. installApp reads it,
     * while verifyIfNeedUpdateOrInstall takes the context as a parameter.
     */
    private static Context mContext;
    private static final String KEY_APP_TITLE = "appTitle";
    private static final String KEY_FILE_NAME = "fileName";
    private static final String KEY_URL_LOGO = "urlLogo";
    private static final String KEY_VERSION = "version";
    private static final String KEY_VERSION_CODE = "versionCode";
    private static final String KEY_SILENT_INSTALL = "silentInstall";
    private static final String KEY_PACKAGE = "package";
    private static final String KEY_PACKAGES = "packages";
    private static final String KEY_SILENT_UPDATE = "silentUpdate";
    private static final String KEY_NOTIFY_NEW = "notifyNew";

    /**
     * Joins the package name and the field name, so com.example.app + _ + version gives
     * com.example.app_version.
     */
    public static final String KEY_SEPARATOR ="_";

    @Override
    public void internalRun(Context context) {
        Log.i(TAG, "internalRun: ");
        mContext = context;
        Map<String, String> values = getData();
        String packages = values.get(KEY_PACKAGES);
        Set<String> packagesSet = CommandUtil.convertPackagesStringToSet(TAG, packages);

        EmmRepository emmRepository = EmmRepository.getInstance(mContext);

        // An empty list cancels pending install jobs and returns here.
        if (packages == null || packages.length() == 0) {
            JobsUtil.cancelJobsInstallPending(mContext);
            return;
        }

        /*Caso a aplicação ainda não esteja instalado e a listagem venha com este manager será instalado*/


        JobsUtil.cancelJobsInstallPending(mContext);

        List<String> packageList = new ArrayList<>(packagesSet);
        // Queries the repository for the requested packages and keeps only the package names of
        // the records found; these count as installed.
        List<String> packagesInstalledStringList = emmRepository.getAppModelPrivateListByPackageNames(packageList).stream().map(AppModelPrivate::getPackageName).collect(Collectors.toList());


        List<String> packageInstallList = new ArrayList<>(packageList);
        // Set difference: requested [a, b, c] with a record only for b leaves [a, c] to install.
        packageInstallList.removeAll(packagesInstalledStringList);


        for (String packageLoop : packageInstallList) {
            installApp(values, packageLoop);
        }

        for (String packageName : packagesInstalledStringList) {
            verifyIfNeedUpdateOrInstall(mContext, values, packageName);
        }
    }

    /**
     * Runs CommandRemoveExternalApp for one package, passing the name under the packages key.
     */
    private void removerApp(Context context, String packageName) {
        Log.i(TAG, "removerApp: " + packageName);
        CommandBase commandBase = new CommandRemoveExternalApp();
        Map<String, String> dataBundle = new HashMap<>();
        dataBundle.put(KEY_PACKAGES, packageName);
        dataBundle.put("command", CommandEnum.REMOVE_EXTERNAL_APP.name());
        commandBase.setData(dataBundle);
        commandBase.run(context);
    }

    /**
     * Copies the package's prefixed fields to unprefixed keys and runs CommandUpdateAppExternal.
     * Unlike installApp, it also forwards silentUpdate, and the command key is set to
     * INSTALL_EXTERNAL_APP.
     */
    private void verifyIfNeedUpdateOrInstall(Context context, Map<String, String> data, String packageName) {
        Log.i(TAG, "verifyIfNeedUpdateOrInstall: " + packageName);
        CommandBase commandBase = new CommandUpdateAppExternal();

        String keyVersion = getDynamicKeyByPackageKey(packageName, KEY_VERSION);
        String keyVersionCode = getDynamicKeyByPackageKey(packageName, KEY_VERSION_CODE);
        String keyUrlLogo = getDynamicKeyByPackageKey(packageName, KEY_URL_LOGO);
        String keyAppTitle = getDynamicKeyByPackageKey(packageName, KEY_APP_TITLE);
        String keyFileName = getDynamicKeyByPackageKey(packageName, KEY_FILE_NAME);
        String keySilentInstall = getDynamicKeyByPackageKey(packageName, KEY_SILENT_INSTALL);
        String KeyNotifyNew = getDynamicKeyByPackageKey(packageName, KEY_NOTIFY_NEW);
        String KeySilentUpdate = getDynamicKeyByPackageKey(packageName, KEY_SILENT_UPDATE);

        String version = data.get(keyVersion);
        String versionCode = data.get(keyVersionCode);
        String logo = data.get(keyUrlLogo);
        String appTitle = data.get(keyAppTitle);
        String fileName = data.get(keyFileName);
        String silentInstall = data.get(keySilentInstall);
        String notifyNew = data.get(KeyNotifyNew);
        String silentUpdate = data.get(KeySilentUpdate);

        // A missing prefixed key is stored as a null value rather than left out, so the
        // sub-command sees every key.
        Map<String, String> dataApplication = new HashMap<>();
        dataApplication.put(KEY_VERSION, version);
        dataApplication.put(KEY_VERSION_CODE, versionCode);
        dataApplication.put(KEY_URL_LOGO, logo);
        dataApplication.put(KEY_APP_TITLE, appTitle);
        dataApplication.put(KEY_FILE_NAME, fileName);
        dataApplication.put(KEY_SILENT_INSTALL, silentInstall);
        dataApplication.put(KEY_NOTIFY_NEW, notifyNew);
        dataApplication.put(KEY_SILENT_UPDATE, silentUpdate);
        dataApplication.put(KEY_PACKAGE, packageName);
        dataApplication.put("command", CommandEnum.INSTALL_EXTERNAL_APP.name());

        commandBase.setData(dataApplication);

        commandBase.run(context);

    }

    /**
     * Does the same copying as the update path but without silentUpdate, and runs
     * CommandInstallExternalApp with the static mContext.
     */
    private void installApp(Map<String, String> data, String packageName) {
        Log.i(TAG, "installApp: " + packageName);
        CommandBase commandBase = new CommandInstallExternalApp();

        String keyVersion = getDynamicKeyByPackageKey(packageName, KEY_VERSION);
        String keyVersionCode = getDynamicKeyByPackageKey(packageName, KEY_VERSION_CODE);
        String keyUrlLogo = getDynamicKeyByPackageKey(packageName, KEY_URL_LOGO);
        String keyAppTitle = getDynamicKeyByPackageKey(packageName, KEY_APP_TITLE);
        String keyFileName = getDynamicKeyByPackageKey(packageName, KEY_FILE_NAME);
        String keySilentInstall = getDynamicKeyByPackageKey(packageName, KEY_SILENT_INSTALL);
        String KeyNotifyNew = getDynamicKeyByPackageKey(packageName, KEY_NOTIFY_NEW);

        String version = data.get(keyVersion);
        String versionCode = data.get(keyVersionCode);
        String logo = data.get(keyUrlLogo);
        String appTitle = data.get(keyAppTitle);
        String fileName = data.get(keyFileName);
        String silentInstall = data.get(keySilentInstall);
        String notifyNew = data.get(KeyNotifyNew);

        Map<String, String> dataApplication = new HashMap<>();
        dataApplication.put(KEY_VERSION, version);
        dataApplication.put(KEY_VERSION_CODE, versionCode);
        dataApplication.put(KEY_URL_LOGO, logo);
        dataApplication.put(KEY_APP_TITLE, appTitle);
        dataApplication.put(KEY_FILE_NAME, fileName);
        dataApplication.put(KEY_SILENT_INSTALL, silentInstall);
        dataApplication.put(KEY_NOTIFY_NEW, notifyNew);
        dataApplication.put(KEY_PACKAGE, packageName);
        dataApplication.put("command", CommandEnum.INSTALL_EXTERNAL_APP.name());

        commandBase.setData(dataApplication);

        commandBase.run(mContext);
    }

    /**
     * For example, package com.example.app with key fileName gives com.example.app_fileName.
     */
    private String getDynamicKeyByPackageKey(String packageName, String key) {
        return packageName.concat(KEY_SEPARATOR).concat(key);
    }

    @Override
    public void runAfterFeedback(Context context) {

    }
}
