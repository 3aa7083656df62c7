/*
 * Registers an app delivered from outside a store in the local repository, and may install it. The
 * steps run in order: parse the command data, add the package to the stored apply-hidden set, and
 * widen the lock-task allowlist if kiosk mode is running. Next it works out whether the package is
 * installed and out of date, then inserts or updates its AppModelPrivate row. It sends an
 * acknowledged or error feedback, unhides the package if it was hidden because shipped, and
 * finally installs it when a forced install applies.
 */
package br.com.ralvalio.connectemm.manager.commands.implementation;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import br.com.ralvalio.connectemm.exception.AppModelPrivateInvalidException;
import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.manager.installation.InstallationManager;
import br.com.ralvalio.connectemm.model.CommandFeedbackModel;
import br.com.ralvalio.connectemm.model.roomModels.AppModelPrivate;
import br.com.ralvalio.connectemm.repository.EmmRepository;
import br.com.ralvalio.connectemm.util.CommandUtil;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.FeedbackUtil;
import br.com.ralvalio.connectemm.util.InstallationUtil;
import br.com.ralvalio.connectemm.util.NotificationUtil;
import br.com.ralvalio.connectemm.util.PermissionUtil;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;
import br.com.ralvalio.connectemm.view.activities.KioskModeActivity;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * InstallExternalAppCommand
 */

public class CommandInstallExternalApp extends CommandBase {

    public static final String TAG = "#EMM ComndIntlExtrlApp";

    private static final String KEY_PACKAGE = "package";
    private static final String KEY_VERSION = "version";
    private static final String KEY_VERSION_CODE = "versionCode";
    private static final String KEY_URL_LOGO = "urlLogo";
    private static final String KEY_APP_TITLE = "appTitle";
    private static final String KEY_FILE_NAME = "fileName";
    private static final String KEY_SILENT_INSTALL = "silentInstall";
    private static final String KEY_NOTIFY_NEW = "notifyNew";

    private Context mContext;
    /**
     * A new feedback model is built on each run, keyed by this command's uuid, and is sent once
     * with either ACKNOWLEDGED or ERROR.
     */
    private CommandFeedbackModel commandFeedbackModel;

    @Override
    public void internalRun(Context context) {
        Log.i(TAG, "internalRun: ");

        this.mContext = context;
        commandFeedbackModel = new CommandFeedbackModel(getCommandUuid());

        Map<String, String> data = getData();
        String packageName = data.get(KEY_PACKAGE);
        packageName = ConnectEMMUtil.getCorrectPackageName(packageName);
        String version = data.get(KEY_VERSION);
        String urlLogo = data.get(KEY_URL_LOGO);
        String appTitle = data.get(KEY_APP_TITLE);

        String fileName = data.get(KEY_FILE_NAME);
        // Long.valueOf throws NumberFormatException for a missing or non-numeric versionCode,
        // before any preference or repository change.
        long versionCode = Long.valueOf(data.get(KEY_VERSION_CODE));

        boolean silentInstall = CommandUtil.getBooleanValuebyKey(data, KEY_SILENT_INSTALL);
        boolean forceInstall = false;
        // A forced install needs both device-owner status and silentInstall set; either one alone
        // leaves forceInstall false.
        if (ConnectEMMUtil.isInstanceDeviceOwner(context) && silentInstall)
            forceInstall = true;

        boolean systemApp = ConnectEMMUtil.isInstanceDeviceOwner(context);
        boolean notifyNew = CommandUtil.getBooleanValuebyKey(data, KEY_NOTIFY_NEW);

        PackageManager packageManager = mContext.getPackageManager();
        boolean packageIsInstalled;
        boolean needInstallOrUpdate;
        AppModelPrivate.AppState appState;
        EmmRepository repository = EmmRepository.getInstance(mContext);

        // This is recorded before validation, so the package stays in the set even if the command
        // later fails.
        addToSetPackagesToHidden(packageName, context);

        // setLockTaskPackages replaces the whole allowlist, so the three stored kiosk sets are
        // merged with this package first to keep earlier entries allowed.
        if (SharedPreferencesUtil.isRunnningKioskMode(context)){
            Log.i(TAG, "isRunnningKioskMode");
            DevicePolicyManager devicePolicyManager = ConnectEMMUtil.getDevicePolicyManager(context);
            ComponentName adminComponentName = ConnectEMMUtil.getAdminComponentName(context);

            Set<String> kioskPackages = new HashSet<>();
            kioskPackages.addAll(SharedPreferencesUtil.getPackagesModeKiosk(context));
            kioskPackages.addAll(SharedPreferencesUtil.getExternalPackagesModeKiosk(context));
            kioskPackages.addAll(SharedPreferencesUtil.getBackgroundPackagesModeKiosk(context));
            kioskPackages.add(packageName);

            devicePolicyManager.setLockTaskPackages(adminComponentName, kioskPackages.toArray(new String[0]));
        }

        boolean isReinstalled = false;

        // Only a device owner on API 28 or higher tries installExistingPackage; a true result
        // counts the package as installed without asking the PackageManager.
        if (systemApp && Build.VERSION.SDK_INT >= 28) {

            isReinstalled = InstallationUtil.installExistingPackage(mContext, packageName);
        }

        if (!isReinstalled)
            packageIsInstalled = ConnectEMMUtil.isPackageInstalled(packageName, packageManager);
        else
            packageIsInstalled = isReinstalled;



        if (packageIsInstalled) {
            Log.i(TAG, "packageInstalled " + packageName);
            // For example, a requested versionCode of 12 against an installed 10 gives
            // PRECISA_ATUALIZAR, while 10 against 10 gives INSTALADO.
            needInstallOrUpdate = versionCode > ConnectEMMUtil.getVersionCode(mContext, packageName);
            appState = needInstallOrUpdate ? AppModelPrivate.AppState.PRECISA_ATUALIZAR : AppModelPrivate.AppState.INSTALADO;
            // Permissions are set only for an installed package on API 23 or higher when running
            // as device owner.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && systemApp)
                PermissionUtil.setPermissions(mContext, packageName);
        } else {
            Log.i(TAG, "packageInstalled else " + packageName);
            needInstallOrUpdate = true;
            // A package that is not installed always needs install and gets state NAO_BAIXADO.
            appState = AppModelPrivate.AppState.NAO_BAIXADO;
        }

        Log.i(TAG, "needInstallOrUpdate ? " + needInstallOrUpdate);


        AppModelPrivate oldAppModelPrivate = repository.getAppModelPrivateByPackageName(packageName);
        AppModelPrivate appModelPrivate;
        // A first command for a package inserts a new row, and a repeated one overwrites the
        // stored row's fields with this command's values.
        if (oldAppModelPrivate == null) {
            appModelPrivate = new AppModelPrivate(packageName, appTitle, version, urlLogo, fileName, appState, forceInstall, versionCode);
            repository.insertAppModelPrivate(appModelPrivate);
        } else {
            // The state setter also resets install attempts when the new state is installed, as
            // its name says.
            oldAppModelPrivate.setStateAndResetInstallationAttemptsIfInstalled(appState);
            oldAppModelPrivate.setFileName(fileName);
            oldAppModelPrivate.setVersionCode(versionCode);
            oldAppModelPrivate.setVersion(version);
            oldAppModelPrivate.setAppTitle(appTitle);
            oldAppModelPrivate.setUrlLogo(urlLogo);
            oldAppModelPrivate.setForceInstall(forceInstall);
            repository.updateAppModelPrivate(oldAppModelPrivate);
            appModelPrivate = oldAppModelPrivate;
        }

        // The new-app notification is shown only if work is pending and the command asked for it.
        if (needInstallOrUpdate && notifyNew) {
            Log.i(TAG, "run: needInstallOrUpdate && notifyUser ");
            notifyAboutNewApp();
        }


        // Validity is checked after the row is saved, so an invalid model is still stored. The
        // error feedback goes out before the exception, and the later steps never run.
        if (!appModelPrivate.isValid()) {
            Log.i(TAG, "!appModelPrivate.isValid() ");
            commandFeedbackModel.setStatusCode(CommandFeedbackModel.StatusCode.ERROR);
            FeedbackUtil.INSTANCE.sendFeedback(mContext, commandFeedbackModel);
            throw new AppModelPrivateInvalidException(appModelPrivate.getAppTitle() + " Invalid - Package: " + appModelPrivate.getPackageName());
        } else {
            commandFeedbackModel.setStatusCode(CommandFeedbackModel.StatusCode.ACKNOWLEDGED);
            FeedbackUtil.INSTANCE.sendFeedback(mContext, commandFeedbackModel);
        }
        // The corporate store is marked available only on the valid path.
        SharedPreferencesUtil.setCorporateStoreAvailable(mContext, true);

        boolean isAppHiddeBecauseShipped = isAppHiddenBecauseShipped(appModelPrivate.getPackageName(), mContext);
        // A package hidden because it was shipped is unhidden here, and the kiosk activity is told
        // of the change only if it is active.
        if (isAppHiddeBecauseShipped) {
            Log.i(TAG, "isAppHiddeBecauseShipped: ");
            InstallationUtil.applyApplicationHidden(context, false, appModelPrivate.getPackageName());
            if (KioskModeActivity.active) {
                ConnectEMMUtil.informActivityAboutPackageModify(context, appModelPrivate.getPackageName());
            }
        }

        // Installation starts only when forceInstall is true and the version check found work to
        // do.
        if (forceInstall && needInstallOrUpdate) {
            Log.i(TAG, "installApp");
            InstallationManager.INSTANCE.installApp(mContext, appModelPrivate, null);
        }
    }

    /**
     * Checks membership in the stored set of packages hidden because they were shipped.
     */
    private boolean isAppHiddenBecauseShipped(String packageName, Context context) {
        Set<String> applyHiddenBecauseShipped = SharedPreferencesUtil.getPackagesApplyHiddenBecauseShipped(context);
        return applyHiddenBecauseShipped.contains(packageName);
    }

    /**
     * Works on a copy of the stored set and writes back only when the package is new, so a
     * repeated command for the same package leaves the preference untouched.
     */
    private void addToSetPackagesToHidden(String packageName, Context context) {
        Set<String> packagesApplyHidden = SharedPreferencesUtil.getPackagesApplyHidden(context);
        Set<String> currentPackagesToHidden = new HashSet<>(packagesApplyHidden);
        Log.i(TAG, " currentPackagesToHidden ? " + currentPackagesToHidden.toString());
        if (!currentPackagesToHidden.contains(packageName)) {
            currentPackagesToHidden.add(packageName);
            SharedPreferencesUtil.setPackagesApplyHidden(context, currentPackagesToHidden);
        }

    }

    private void notifyAboutNewApp() {
        NotificationUtil.createNotificationNewAppAvailable(mContext);
    }

    /**
     * Nothing runs after feedback for this command.
     */
    @Override
    public void runAfterFeedback(Context context) {

    }
}
