/*
 * Tracks one managed app through download and installation. It holds the catalogue data (package,
 * title, version, logo and download URLs, file name, version code) along with the install
 * progress: an AppState, the last PackageInstaller status code, an attempt counter, a conflicting
 * package name, a session id and a list of log lines. Boolean and optional numbers are stored as
 * nullable wrappers, and the getters read null as 0 or as an empty list. The Android-facing
 * helpers turn that state into string resources, and a CONFLICT status also looks up another app's
 * label.
 */
package br.com.ralvalio.connectemm.model.roomModels;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import br.com.ralvalio.connectemm.R;

import java.util.ArrayList;
import java.util.Objects;

public class AppModelPrivate {

    private Long id;

    private String packageName;

    private String appTitle;

    private String version;

    private String urlLogo;

    private String fileName;

    private AppState state;

    private Long versionCode;

    private String urlDownload;

    /**
     * Stored as 1 for true and 0 for false; the Integer setter can store any value, including
     * null.
     */
    private Integer forceInstall;

    /**
     * Holds a PackageInstaller STATUS_* code from the last attempt, or null if none was recorded.
     */
    private Integer lastInstallationStatus;

    private Integer installationAttempt;

    private String packageConflicted;

    private Long sessionID;

    /**
     * Created lazily by its getter and setter, so callers always get a list to append to.
     */
    private ArrayList<String> installationLogs;

    public AppModelPrivate() {}

    /**
     * Leaves id, urlDownload, status, attempts, conflict and session unset.
     */
    public AppModelPrivate(String packageName, String appTitle, String version, String urlLogo, String fileName, AppState state, boolean isForceInstall, Long versionCode) {
        this.packageName = packageName;
        this.appTitle = appTitle;
        this.version = version;
        this.urlLogo = urlLogo;
        this.fileName = fileName;
        this.state = state;
        this.versionCode = versionCode;
        this.installationLogs = new ArrayList<>();
        setForceInstall(isForceInstall);
    }

    /**
     * Passing a boxed Integer picks the other overload, which stores the value unchanged.
     */
    public void setForceInstall(boolean isForceInstall) {
        this.forceInstall = isForceInstall ? 1 : 0;
    }

    /**
     * True only when the stored value is exactly 1.
     */
    public boolean getForceInstallBoolean() {
        return this.forceInstall == 1;
    }

    public void setForceInstall(Integer forceInstall) {
        this.forceInstall = forceInstall;
    }

    public Integer getForceInstall() {
        return forceInstall;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrlDownload() {
        return urlDownload;
    }

    public void setUrlDownload(String urlDownload) {
        this.urlDownload = urlDownload;
    }

    public String getUrlLogo() {
        return urlLogo;
    }

    public void setUrlLogo(String urlLogo) {
        this.urlLogo = urlLogo;
    }

    public AppState getState() {
        return state;
    }

    /**
     * Only INSTALADO clears the attempt counter; any other state keeps it. setState below never
     * touches the counter.
     */
    public void setStateAndResetInstallationAttemptsIfInstalled(AppState state) {
        this.state = state;
        if (this.state == AppState.INSTALADO) {
            installationAttempt = 0;
        }
    }

    public void setState(AppState state) {
        this.state = state;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    /**
     * A null version code reads as 0.
     */
    public Long getVersionCode() {
        return versionCode == null ? 0 : versionCode;
    }

    public void setVersionCode(Long versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * A null status reads as 0, which is PackageInstaller.STATUS_SUCCESS.
     */
    public Integer getLastInstallationStatus() {
        return lastInstallationStatus == null ? 0 : lastInstallationStatus;
    }

    public void setLastInstallationStatus(Integer lastInstallationStatus) {
        this.lastInstallationStatus = lastInstallationStatus;
    }

    public String getPackageConflicted() {
        return packageConflicted;
    }

    public void setPackageConflicted(String packageConflicted) {
        this.packageConflicted = packageConflicted;
    }

    public Long getSessionID() {
        return sessionID;
    }

    public void setSessionID(Long sessionID) {
        this.sessionID = sessionID;
    }

    /**
     * A null counter reads as 0.
     */
    public Integer getInstallationAttempt() {
        return installationAttempt == null ? 0 : installationAttempt;
    }

    public void setInstallationAttempt(Integer installationAttempt) {
        this.installationAttempt = installationAttempt;
    }

    /**
     * Returns the stored list itself, so appending to it changes this object and its hashCode.
     */
    public ArrayList<String> getInstallationLogs() {
        if (installationLogs == null) {
            installationLogs = new ArrayList<>();
        }
        return installationLogs;
    }

    /**
     * A null argument becomes a new empty list, so the field is never left null by this setter.
     */
    public void setInstallationLogs(ArrayList<String> logs) {
        installationLogs = logs == null ? new ArrayList<>() : logs;
    }

    /**
     * Requires package name, version and logo URL to be non-empty; the download URL and file name
     * are not checked.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(packageName) &&
                !TextUtils.isEmpty(version) &&
                !TextUtils.isEmpty(urlLogo);
    }

    /**
     * Returns a string resource id: open when installed, update when an update is needed, and
     * install for every other state.
     */
    public int getLabelButton() {
        switch (this.state) {
            case INSTALADO:
                return R.string.open;
            case PRECISA_ATUALIZAR:
                return R.string.update;
            default:
                return R.string.install;
        }
    }

    /**
     * Maps the last status to a localized message. Because an unset status reads as 0, it yields
     * the success text. A CONFLICT status fills the conflicting app's label into its message, and
     * any unlisted code gets the generic failure text.
     */
    public String getInstallationErrorMessage(Context context) {
        switch (getLastInstallationStatus()) {
            case PackageInstaller.STATUS_SUCCESS:
                return context.getString(R.string.installation_success);
            case PackageInstaller.STATUS_FAILURE_BLOCKED:
                return context.getString(R.string.installation_failure_blocked);
            case PackageInstaller.STATUS_FAILURE_ABORTED:
                return context.getString(R.string.installation_failure_aborted);
            case PackageInstaller.STATUS_FAILURE_INVALID:
                return context.getString(R.string.installation_failure_invalid);
            case PackageInstaller.STATUS_FAILURE_CONFLICT:
                return context.getString(R.string.installation_failure_conflict, getAppLabelConflicted(context));
            case PackageInstaller.STATUS_FAILURE_STORAGE:
                return context.getString(R.string.installation_failure_storage);
            case PackageInstaller.STATUS_FAILURE_INCOMPATIBLE:
                return context.getString(R.string.installation_failure_incompatible);
            case PackageInstaller.STATUS_PENDING_USER_ACTION:
                return context.getString(R.string.installation_pending);
            default:
                return context.getString(R.string.installation_failure);
        }
    }

    /**
     * Looks up the conflicting package, or this app's own package if none was recorded.
     * MATCH_UNINSTALLED_PACKAGES also finds packages that have been removed but whose data was
     * kept. Any failure returns a fixed placeholder label rather than throwing.
     */
    private String getAppLabelConflicted(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String packageNameConflicted = packageConflicted == null ? packageName : packageConflicted;
        String appName;
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageNameConflicted, PackageManager.MATCH_UNINSTALLED_PACKAGES);
            appName = applicationInfo.loadLabel(packageManager).toString();
        } catch (Exception e) {
            e.printStackTrace();
            appName = "outro aplicativo";
        }
        return appName;
    }

    /**
     * True for INVALID or INCOMPATIBLE, the two statuses that point at the package itself rather
     * than the device's state.
     */
    public boolean isIncompatible() {
        int lastInstallationStatus = getLastInstallationStatus();
        return (lastInstallationStatus == PackageInstaller.STATUS_FAILURE_INVALID ||
                lastInstallationStatus == PackageInstaller.STATUS_FAILURE_INCOMPATIBLE);
    }

    /**
     * Starting from null gives 1, because the getter reads null as 0.
     */
    public void incrementInstallationAttempt() {
        installationAttempt = getInstallationAttempt() + 1;
    }

    /**
     * Compares every field, including id, session and the logs list, so two records for the same
     * package with different attempt counts are not equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        AppModelPrivate amp = (AppModelPrivate) obj;
        return !(!Objects.equals(id, amp.id) ||
                state != amp.state ||
                !Objects.equals(packageName, amp.packageName) ||
                !Objects.equals(appTitle, amp.appTitle) ||
                !Objects.equals(version, amp.version) ||
                !Objects.equals(urlDownload, amp.urlDownload) ||
                !Objects.equals(urlLogo, amp.urlLogo) ||
                !Objects.equals(fileName, amp.fileName) ||
                !Objects.equals(versionCode, amp.versionCode) ||
                !Objects.equals(forceInstall, amp.forceInstall) ||
                !Objects.equals(lastInstallationStatus, amp.lastInstallationStatus) ||
                !Objects.equals(installationAttempt, amp.installationAttempt) ||
                !Objects.equals(packageConflicted, amp.packageConflicted) ||
                !Objects.equals(sessionID, amp.sessionID) ||
                !Objects.equals(installationLogs, amp.installationLogs));
    }

    /**
     * Hashes the same fields as equals, so changing any of them, including the logs list, changes
     * the hash while the object sits in a hashed collection.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, state, packageName, appTitle, version, urlDownload, urlLogo, fileName, versionCode, forceInstall, lastInstallationStatus, installationAttempt, packageConflicted, sessionID, installationLogs);
    }

    /**
     * Each state carries a fixed integer code from 0 to 4, exposed through getCode.
     */
    public enum AppState {
        BAIXADO(0),
        INSTALADO(1),
        NAO_BAIXADO(2),
        PRECISA_ATUALIZAR(3),
        ERROR(4);
        private int code;

        AppState(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

}
