/*
 * Registers or updates a privately distributed app from a remote command and can start its
 * installation. internalRun parses the command data and works out the app's state by comparing the
 * requested versionCode with the installed one. It then validates the resulting AppModelPrivate,
 * lifts install-related user restrictions, grants install and storage permissions, and inserts or
 * updates the stored record keyed by package name. Finally it may notify the user, acknowledges
 * the command, marks the corporate store as available and, only when a silent install or update is
 * allowed, hands the model to InstallationManager.
 */
package br.com.ralvalio.connectemm.manager.commands.implementation;

import android.Manifest;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.UserManager;
import android.util.Log;

import br.com.ralvalio.connectemm.BuildConfig;
import br.com.ralvalio.connectemm.ConnectEMMDeviceAdminReceiver;
import br.com.ralvalio.connectemm.exception.AppModelPrivateInvalidException;
import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.manager.installation.InstallationManager;
import br.com.ralvalio.connectemm.model.CommandFeedbackModel;
import br.com.ralvalio.connectemm.model.roomModels.AppModelPrivate;
import br.com.ralvalio.connectemm.repository.EmmRepository;
import br.com.ralvalio.connectemm.util.CommandUtil;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.FeedbackUtil;
import br.com.ralvalio.connectemm.util.NotificationUtil;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Map;

public class CommandUpdateAppExternal extends CommandBase
{
    public static final String TAG = "#EMM CommndUpdAppExtrnl";

    private static final String KEY_PACKAGE = "package";
    private static final String KEY_VERSION_CODE = "versionCode";
    private static final String KEY_VERSION = "version";
    private static final String KEY_URL_LOGO = "urlLogo";
    private static final String KEY_APP_TITLE = "appTitle";
    private static final String KEY_FILE_NAME = "fileName";
    private static final String KEY_SILENT_UPDATE = "silentUpdate";
    private static final String KEY_SILENT_INSTALL = "silentInstall";
    private static final String KEY_NOTIFY_NEW = "notifyNew";

    private CommandFeedbackModel commandFeedbackModel;
    private Context mContext;

    @Override
    public void internalRun(Context context)
    {
        Log.i(TAG, "internalRun: ");

        this.mContext = context;
        this.commandFeedbackModel = new CommandFeedbackModel(getCommandUuid());

        Map<String, String> values = this.getData();
        String packageName = values.get(KEY_PACKAGE);
        packageName = ConnectEMMUtil.getCorrectPackageName(packageName);
        String version = values.get(KEY_VERSION);
        String urlLogo = values.get(KEY_URL_LOGO);
        String appTitle = values.get(KEY_APP_TITLE);
        String fileName = values.get(KEY_FILE_NAME);
        // Long.valueOf throws NumberFormatException when versionCode is absent or not a number,
        // which ends the command before any feedback is sent.
        long versionCode = Long.valueOf(values.get(KEY_VERSION_CODE));

        //If device is not DeviceOwner this feature will not work.
        boolean silentInstall = CommandUtil.getBooleanValuebyKey(values, KEY_SILENT_INSTALL);
        // Both silent flags are forced to false unless this app is device owner, whatever the
        // command asked.
        silentInstall = (ConnectEMMUtil.isInstanceDeviceOwner(context) && silentInstall);
        boolean silentUpdate = CommandUtil.getBooleanValuebyKey(values, KEY_SILENT_UPDATE);
        silentUpdate = (ConnectEMMUtil.isInstanceDeviceOwner(context) && silentUpdate);
        boolean notifyUser = CommandUtil.getBooleanValuebyKey(values, KEY_NOTIFY_NEW);

        AppModelPrivate appModelPrivate;
        boolean needInstall = false;
        boolean needUpdate = false;
        AppModelPrivate.AppState appState = AppModelPrivate.AppState.INSTALADO;

        if (ConnectEMMUtil.isPackageInstalled(packageName, mContext.getPackageManager())) {
            Log.i(TAG, "packageInstalled " + packageName);

            // An update is only flagged when silentUpdate is on. For example, installed 5,
            // requested 7 and silentUpdate false leaves the state INSTALADO and needUpdate false,
            // so no update notification is shown either.
            if (versionCode > ConnectEMMUtil.getVersionCode(mContext, packageName) && silentUpdate) {
                needUpdate = true;
                appState = AppModelPrivate.AppState.PRECISA_ATUALIZAR;
            } else {
                appState = AppModelPrivate.AppState.INSTALADO;
            }
        } else {
            Log.i(TAG, "packageInstalled else" + packageName);
            appState = AppModelPrivate.AppState.NAO_BAIXADO;
            needInstall = true;

        }

        Log.i(TAG, "needInstall ? " +  needInstall + " needUpdate ? " + needUpdate);
        boolean needInstallOrUpdate = (needUpdate || needInstall);
        // Installing also needs silentInstall, even for updates. With installed 5, requested 7,
        // silentUpdate true and silentInstall false, the record is saved as PRECISA_ATUALIZAR but
        // no installation starts.
        boolean installIsRequired = silentInstall && needInstallOrUpdate;

        appModelPrivate = new AppModelPrivate(packageName, appTitle, version, urlLogo, fileName, appState, installIsRequired, versionCode);

        // An invalid model is reported as ERROR feedback and then aborts the command by throwing,
        // so no restrictions are touched and nothing is stored.
        if (!appModelPrivate.isValid()) {
            Log.i(TAG, "!appModelPrivate.isValid() ");
            commandFeedbackModel.setStatusCode(CommandFeedbackModel.StatusCode.ERROR);
            FeedbackUtil.INSTANCE.sendFeedback(mContext, commandFeedbackModel);
            throw new AppModelPrivateInvalidException(appModelPrivate.getAppTitle() + " Invalid - Package: " + appModelPrivate.getPackageName());
        }

        removeRestrictions();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            applyPermissions();
        }

        EmmRepository emmRepository = EmmRepository.getInstance(mContext);
        // Upsert by package name: when a row already exists it is kept and its state, file name,
        // version, title, logo and force-install flag are overwritten with this command's values.
        AppModelPrivate appModelExist = emmRepository.getAppModelPrivateByPackageName(packageName);
        if (appModelExist == null) {
            emmRepository.insertAppModelPrivate(appModelPrivate);
        }else{
            appModelExist.setStateAndResetInstallationAttemptsIfInstalled(appState);
            appModelExist.setFileName(fileName);
            appModelExist.setVersionCode(versionCode);
            appModelExist.setVersion(version);
            appModelExist.setAppTitle(appTitle);
            appModelExist.setUrlLogo(urlLogo);
            appModelExist.setForceInstall(installIsRequired);

            emmRepository.updateAppModelPrivate(appModelExist);
        }


        // Notification follows the same needInstall or needUpdate decision as installation, so an
        // already current app never triggers it.
        if ((needInstall || needUpdate) && notifyUser) {
            Log.i(TAG, "run: needInstallOrUpdate && notifyUser ");
            notifyAboutNewApp();
        }

        // The acknowledgement is sent before installation begins, so it reflects the record being
        // saved, not the install outcome.
        commandFeedbackModel.setStatusCode(CommandFeedbackModel.StatusCode.ACKNOWLEDGED);
        FeedbackUtil.INSTANCE.sendFeedback(mContext, commandFeedbackModel);

        SharedPreferencesUtil.setCorporateStoreAvailable(mContext, true);

        if (installIsRequired) {
            Log.i(TAG, "installApp");
            // The freshly built model is passed here rather than the stored appModelExist, with
            // null as the third argument.
            InstallationManager.INSTANCE.installApp(mContext, appModelPrivate, null);
        }
    }


    @Override
    public void runAfterFeedback(Context context)
    {
    }

    private void notifyAboutNewApp() {
        NotificationUtil.createNotificationNewAppAvailable(mContext);
    }

    /**
     * A failure while clearing restrictions is swallowed and only recorded to Crashlytics when the
     * build config enables it, so the command carries on.
     */
    private void removeRestrictions() {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName componentName = ConnectEMMDeviceAdminReceiver.getComponentName(mContext);
        try {
            devicePolicyManager.clearUserRestriction(componentName, UserManager.DISALLOW_INSTALL_APPS);
            devicePolicyManager.clearUserRestriction(componentName, UserManager.DISALLOW_UNINSTALL_APPS);
            devicePolicyManager.clearUserRestriction(componentName, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            devicePolicyManager.clearUserRestriction(componentName, "no_install_unknown_sources");
            Log.e(TAG, "removeRestrictions ok ");
        } catch (Exception exception) {
            if (BuildConfig.CRASHLYTICS_ACTIVE) {
                FirebaseCrashlytics.getInstance().recordException(exception);
            }
        }
    }

    /**
     * setPermissionGrantState needs API 23, which is why internalRun calls this only from Android
     * M on. Each call grants one permission to the fixed package name given, and unlike
     * removeRestrictions, an exception here is not caught.
     */
    private void applyPermissions() {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName componentName = ConnectEMMDeviceAdminReceiver.getComponentName(mContext);
        devicePolicyManager.setPermissionGrantState(componentName, "br.com.ralvalio.connectemm.hom",
                Manifest.permission.REQUEST_INSTALL_PACKAGES,
                DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
        devicePolicyManager.setPermissionGrantState(componentName, "br.com.ralvalio.connectemm.hom",
                Manifest.permission.INSTALL_PACKAGES,
                DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
        devicePolicyManager.setPermissionGrantState(componentName, "br.com.ralvalio.connectemm.hom",
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
        devicePolicyManager.setPermissionGrantState(componentName, "br.com.ralvalio.connectemm.hom",
                Manifest.permission.READ_EXTERNAL_STORAGE,
                DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
    }
}
