/*
 * Installs, re-enables, hides and uninstalls apps through the device admin component. A downloaded
 * APK is read through a content URI. When this app is device owner, the bytes are streamed into a
 * PackageInstaller session and committed; otherwise the system installer screen is opened. Commit
 * and uninstall outcomes arrive later through PendingIntents, aimed at InstallAppService and at an
 * uninstall-complete broadcast, so the booleans returned here only report that a request was made.
 * Apps whose code lies outside /data/app/ are hidden, and their package names are kept in shared
 * preferences.
 */
package br.com.ralvalio.connectemm.util;

import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import br.com.ralvalio.connectemm.ConnectEMMDeviceAdminReceiver;
import br.com.ralvalio.connectemm.repository.EmmRepository;
import br.com.ralvalio.connectemm.service.InstallAppService;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

public class InstallationUtil {

    private static final String TAG = "#EMM InstllUtil";
    /**
     * Action of the broadcast sent once a session is created, carrying the package name and an
     * initial status.
     */
    public static final String INTENT_START_INSTALLATION = "RALVALIO_START_INSTALLATION";
    /**
     * Path prefix of user-installed APKs; isPackageShipped treats any app whose sourceDir lacks it
     * as shipped with the device.
     */
    public static final String DATA_APP = "/data/app/";
    private static final String APPLICATION_VND_ANDROID_PACKAGE_ARCHIVE = "application/vnd.android.package-archive";

    /**
     * Synchronized on the class, so only one caller at a time streams into a session within this
     * process. Returns true once commit is requested, not when the install ends. A null stream
     * returns false before any session exists.
     */
    public synchronized static boolean silentInstallPackage(final Context context, final InputStream in, String packageName) throws IOException {
        Log.i(TAG, "silentInstallPackage with InputStream");
        if (in == null) {
            return false;
        }
        int sessionId = -1;
        PackageInstaller.Session session = null;
        OutputStream out = null;
        try {
            final PackageManager pckManager = context.getPackageManager();
            final PackageInstaller packageInstaller = pckManager.getPackageInstaller();

            PackageInstaller.SessionParams sessionParams =
                    new PackageInstaller.SessionParams(
                            PackageInstaller.SessionParams.MODE_FULL_INSTALL);

            sessionId = packageInstaller.createSession(sessionParams);

            // Done before the session is opened, so the session id is stored against the package
            // even if writing later fails.
            updateAppPrivate(context, packageName, sessionId);

            session = packageInstaller.openSession(sessionId);

            // Offset 0 and length -1 declare the size unknown, so the stream is copied until read
            // returns -1.
            out = session.openWrite("RalvalioEMM", 0, -1);
            byte[] buffer = new byte[1124288];
            int lenRead;
            while ((lenRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, lenRead);
            }
            session.fsync(out);
            in.close();
            out.close();
            IntentSender intentSender = createInstallIntentSender(context, sessionId);

            session.commit(intentSender);

            return true;
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            closeQuietly(out);
            closeQuietly(in);
            closeQuietly(session);
            if (sessionId != -1) {
                try {
                    context.getPackageManager().getPackageInstaller().abandonSession(sessionId);
                } catch (Exception ignored) {
                }
            }
            return false;
        }
    }

    /**
     * Swallows errors so cleanup inside a catch block cannot throw over the original failure.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns false when the file is not downloaded. For a device owner the result is the silent
     * install's; otherwise true is returned once the installer screen is requested, even if no
     * activity handled it.
     */
    public static boolean installAppDownloadedByFileNameAndPackageName(Context context, String fileName, String packageName) throws IOException {
        Log.i(TAG, "installAppDownloadedByFileName : " + fileName);
        if (!ConnectEMMUtil.isFileDownloaded(context, fileName)) {
            return false;
        }
        Uri uri = Uri.parse("content://br.com.ralvalio.connectemm.GenericProvider/my_apps/" + fileName);
        ConnectEMMUtil.informActivityAboutPackageModify(context, packageName);
        EmmRepository.getInstance(context).logInstallation(packageName, "Instalação iniciada");
        if (ConnectEMMUtil.isInstanceDeviceOwner(context)) {
            boolean isInstall = silentInstallPackage(context, uri, packageName);
            // Runtime permissions exist from API 23 on; they are set right after the commit
            // request, only when it returned true.
            if (isInstall && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                PermissionUtil.setPermissions(context, packageName);
            return isInstall;
        } else {
            uiInstallPackage(context, uri);
            return true;
        }
    }

    /**
     * Makes a package already present on the device available again; on success a periodic
     * new-application job is scheduled and listeners are told. The platform's result is returned
     * unchanged.
     */
    public static boolean installExistingPackage(Context context, String packageName) {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName componentName = ConnectEMMDeviceAdminReceiver.getComponentName(context);
        boolean isOK = devicePolicyManager.installExistingPackage(componentName, packageName);
        if (isOK) {
            JobsUtil.createJobForAddNewApplication(context, packageName);
            ConnectEMMUtil.informActivityAboutPackageModify(context, packageName);
        }
        return isOK;
    }

    /**
     * Clears the uninstall block first, since a blocked package is not removed. Shipped apps are
     * recorded and hidden before the request. If the request throws with a message containing
     * "system", the app is hidden instead.
     */
    public static void uninstallPackage(Context context, String packageName) {
        Log.i(TAG, "uninstallPackage: " + packageName);
        ComponentName componentName = ConnectEMMDeviceAdminReceiver.getComponentName(context);
        DevicePolicyManager devicePolicyManager = ConnectEMMUtil.getDevicePolicyManager(context);

        devicePolicyManager.setUninstallBlocked(componentName, packageName, false);
        final PackageManager packageManager = context.getPackageManager();
        final PackageInstaller packageInstaller = packageManager.getPackageInstaller();

        try {
            if (isPackageShipped(context, packageName)) {
                applyHiddenBecauseAppShipped(context, packageName);
            }
            packageInstaller.uninstall(packageName, createUninstallIntentSender(context, packageName));
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            if (ex.getLocalizedMessage().contains("system")) {
                applyApplicationHidden(context, true, packageName);
            }
        }
    }

    public static boolean silentInstallPackage(final Context context, final Uri apkUri, String packageName) throws IOException {
        Log.i(TAG, "silentInstallPackage with Uri: " + apkUri);
        ContentResolver resolver = context.getContentResolver();
        return silentInstallPackage(context, resolver.openInputStream(apkUri), packageName);
    }

    /**
     * NEW_TASK is required when the context is not an Activity, and the read grant lets the
     * installer open the content URI. When nothing resolves the intent, nothing happens.
     */
    public static void uiInstallPackage(final Context context, final Uri apkUri)
    {
        Log.i(TAG, "uiInstallPackage: " + apkUri);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(apkUri,
                APPLICATION_VND_ANDROID_PACKAGE_ARCHIVE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Example: /system/app/X/X.apk gives true, a path under /data/app/ gives false; an unknown
     * package gives false.
     */
    public static boolean isPackageShipped(Context context, String packageName) {
        boolean isShipped = false;
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            isShipped = !info.sourceDir.startsWith(DATA_APP);
        } catch (PackageManager.NameNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return isShipped;
    }

    /**
     * The pending listener is registered before the hidden flag changes. Failures are reported and
     * swallowed, so callers get no signal.
     */
    public static void applyApplicationHidden(Context applicationContext, boolean hidden, String packageName) {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) applicationContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName componentName = ConnectEMMDeviceAdminReceiver.getComponentName(applicationContext);
        try {
            Log.i(TAG, "toggle packageName: " + packageName + " hidden: " + hidden);
            ConnectEMMUtil.addPackageWithPendingListener(applicationContext, packageName, hidden);
            devicePolicyManager.setApplicationHidden(componentName, packageName, hidden);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Adds the package to the stored set (a duplicate changes nothing), writes it back, then hides
     * the app.
     */
    public static void applyHiddenBecauseAppShipped(Context context, String packageName) {
        Log.i(TAG, "isPackageShipped: " + packageName);
        Set<String> pkgs = SharedPreferencesUtil.getPackagesApplyHiddenBecauseShipped(context);
        if (!pkgs.contains(packageName)) pkgs.add(packageName);
        SharedPreferencesUtil.setPackagesApplyHiddenBecauseShipped(context, pkgs);
        applyApplicationHidden(context, true, packageName);
    }

    private static void updateAppPrivate(Context context, String packageNameToInstall, int sessionId) {
        Intent intentUserAction = new Intent(INTENT_START_INSTALLATION);
        intentUserAction.putExtra("packageName", packageNameToInstall);
        intentUserAction.putExtra("status", "Install init");
        context.sendBroadcast(intentUserAction);
        EmmRepository.getInstance(context)
                .updateSessionIdByPackageName(packageNameToInstall, sessionId);
    }

    /**
     * The session id is the request code, so concurrent sessions get distinct PendingIntents
     * instead of matching one another.
     */
    private static IntentSender createInstallIntentSender(Context context, int sessionId) {
        Log.i(TAG, "createInstallIntentSender: ");
        // Mutable, so the installer can add the status, session id and package name to it.
        int flag = PendingIntentExt.Companion.getCompatFlag(PendingIntentExt.CompatFlag.FLAG_MUTABLE);
        Intent broadcastIntent = new Intent("br.com.ralvalio.connectemm.INSTALL_COMPLETE").setClass(context, InstallAppService.class);
        PendingIntent pendingIntent = PendingIntent.getService(context, sessionId, broadcastIntent, flag);
        return pendingIntent.getIntentSender();
    }

    /**
     * The package name extra tells the receiver which uninstall the result is for; every call uses
     * request code 0.
     */
    private static IntentSender createUninstallIntentSender(Context context, String packageName) {
        Log.i(TAG, "createUninstallIntentSender: " + packageName);
        Intent intent = new Intent("br.com.ralvalio.connectemm.UNINSTALL_COMPLETE");
        intent.putExtra(Intent.EXTRA_PACKAGE_NAME, packageName);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                intent,
                PendingIntentExt.Companion.getCompatFlag(PendingIntentExt.CompatFlag.FLAG_MUTABLE));
        return pendingIntent.getIntentSender();
    }

}
