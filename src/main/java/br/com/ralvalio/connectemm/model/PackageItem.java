/*
 * Describes a launchable app entry as a package name plus an activity name. The display title is
 * looked up once, in the constructor, through the Android PackageManager. Equality and hashing use
 * only the package and activity names, so two items for the same launch target match whatever
 * their titles.
 */
package br.com.ralvalio.connectemm.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class PackageItem {
    private String packageName;
    private String appTitle;
    private String activityName;

    /**
     * The title lookup runs last because it reads this.packageName, which must already be
     * assigned.
     */
    public PackageItem(Context context, String packageName, String activityName) {
        this.packageName = packageName;
        this.activityName = activityName;
        this.appTitle = getAppTitleByPackageName(context);
    }

    /**
     * Returns null when the package is not installed; that case is printed and recorded to
     * Crashlytics, and construction still succeeds.
     */
    private String getAppTitleByPackageName(Context context) {
        String label = null;
        PackageManager packageManager;
        try {
            packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(this.packageName, 0);
            label = applicationInfo.loadLabel(packageManager).toString();

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return label;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }


    /**
     * A null activity name reads as an empty string, so equals and hashCode never see null here.
     */
    public String getActivityName() {
        return this.activityName == null ? "" : this.activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    /**
     * Replaces a null title with an empty string on first read and keeps it.
     */
    public String getAppTitle() {
        if (appTitle == null) appTitle = "";
        return appTitle;
    }

    @Override
    public boolean equals(Object compare) {
        // The title is not compared, and a subclass instance can match.
        if (!(compare instanceof PackageItem)) return false;
        PackageItem compareAppItem = (PackageItem) compare;
        // The == checks return early when both names are the same reference; otherwise the names
        // are compared by value.
        if ((getActivityName() == compareAppItem.getActivityName() || getActivityName().equals(compareAppItem.getActivityName())) && (getPackageName() == compareAppItem.getPackageName() || getPackageName().equals(compareAppItem.getPackageName()))) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Built from the same fields as equals, so equal items share a hash code.
        int result = getActivityName().hashCode();
        // A null package name adds 0 to the hash.
        result = 31 * result + (getPackageName() == null ? 0 : getPackageName().hashCode());
        return result;
    }
}
