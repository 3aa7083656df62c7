/*
 * Reacts to package added and removed broadcasts and keeps several persisted package sets in step
 * with them. The receiver only filters the action on the calling thread. The package name is taken
 * from the intent data, the activity is told of the change, and then one of two branches runs.
 * Each branch first consumes a one-shot "pending listener" marker, which suppresses the rest of
 * that branch. Otherwise it updates the repository, the apply-hidden set and the
 * installed-on-device set, reapplies hiding rules, and reports the package to the backend. Every
 * set update reads a copy of the stored set, changes it and writes the whole set back.
 */
package br.com.ralvalio.connectemm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import br.com.ralvalio.connectemm.repository.EmmRepository;
import br.com.ralvalio.connectemm.util.AppExecutors;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.HideUtil;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PackageMonitorReceiver extends BroadcastReceiver {

    private static final String TAG = "#EMM PckgMntrRcvr";
    public static final String APPLICATION = "newApplication";
    /**
     * Holds the context from the most recent onReceive; the worker task reads it through this, and
     * it is the same object as the captured context.
     */
    private Context mContext;
    @Override
    public void onReceive(final Context context, Intent intent) {
        mContext = context;
        logAllKeysAndValues(intent);
        Log.i("testeDeb", "Replacing -> ENTRO");

        final String action = intent.getAction();
        // An app update usually delivers a REMOVED broadcast and then an ADDED one, both with
        // EXTRA_REPLACING true. That flag is only logged below, so an update runs through both
        // branches.
        if (!Intent.ACTION_PACKAGE_ADDED.equals(action) && !Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            Log.i("testeDeb", "IF RETURN > !Intent.ACTION_PACKAGE_ADDED.equals(action) && !Intent.ACTION_PACKAGE_REMOVED.equals(action) ");
            return;
        }
        // Package handling runs off the main thread
        AppExecutors.getInstance().others().execute(() -> {
            final EmmRepository repository = EmmRepository.getInstance(context);

            // For data such as "package:com.example.app" the scheme-specific part is
            // "com.example.app"; with no data URI this is null and the task ends.
            String packageName = getPackageNameFromIntent(intent);
            if (TextUtils.isEmpty(packageName)) {
                Log.i("testeDeb", "IF RETURN > TextUtils.isEmpty(packageName)");

                return;
            }

            Log.i("testeDeb", "Replacing ->" + intent.getBooleanExtra(Intent.EXTRA_REPLACING, false));

            // Runs for every package event before any pending check, so the activity is told even
            // about packages whose branch is skipped.
            ConnectEMMUtil.informActivityAboutPackageModify(context, packageName);

            Log.i("testeDeb", "ACTION_PACKAGE_ADDED -> " + Intent.ACTION_PACKAGE_ADDED.equals(action));
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                //Package Adicionado
                Log.i("testeDeb", "IF > Package Adicionado " + packageName);

                // The install is recorded before the pending check, so a pending package still
                // reaches the repository. The removal branch checks first and skips the
                // repository.
                repository.newPackageInstalled(packageName);

                // Returning here also skips the backend report below, not just the hidden-set
                // handling.
                boolean isPendingPackage = isPendingListenerAddPackage(this.mContext, packageName);
                Log.i("testeDeb", "IF > isPendingListenerAddPackage" + isPendingPackage);

                if (isPendingPackage) {

                    Log.i("testeDeb", "IF RETURN > isPendingListenerAddPackage ");

                    return;
                }

                // True only when the package was not yet in the apply-hidden set; the enlarged set
                // has then already been saved.
                boolean isAddToSetPackagesToHidden = addToSetPackagesToHidden(packageName, context);

                Log.i("testeDeb", "IF > isAddToSetPackagesToHidden" + isAddToSetPackagesToHidden);
                if (isAddToSetPackagesToHidden) {
                    Log.i("testeDeb", "IF IF 1> isAddToSetPackagesToHidden");

                    // These three steps run only for a package seen for the first time. A package
                    // already in the apply-hidden set goes straight to the backend report.
                    addToSetPackagesInstaledOnDevice(context, packageName);
                    verifyTimeFenceToThisPackageRunning(context, packageName);
                    // Hides or unhides packages in general, not just this one, depending on
                    // whether a password is pending.
                    verifyPasswordNotCompliance(context);

                    Log.i("testeDeb", "IF IF 2> isAddToSetPackagesToHidden");

                }

                // A one-element list, because the backend calls take a list of names.
                List<String> packagesNames = new ArrayList<>();
                packagesNames.add(packageName);
                ConnectEMMUtil.sendToBackendAboutNewPackageAdd(context, packagesNames);

            }
            if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                //Package Removido
                Log.i("testeDeb", "ELSE > Package Removido >" + packageName);

                // Checked before the repository call, so a pending removal leaves the repository
                // untouched and consumes the marker.
                boolean isPendingPackage = isPendingListenerRemovePackage(this.mContext, packageName);
                Log.i("testeDeb", "ELSE > isPendingListenerRemovePackage >" + isPendingPackage);

                if (isPendingPackage) {

                    return;
                }

                repository.newPackageRemoved(packageName);
                boolean removedToSetPackagesToHidden = removedToSetPackagesToHidden(packageName, context);
                Log.i("testeDeb", "ELSE > removedToSetPackagesToHidden > " + removedToSetPackagesToHidden);

                // The installed-on-device set is only trimmed for packages that were in the
                // apply-hidden set.
                if (removedToSetPackagesToHidden) {

                    removeToSetPackagesInstaledOnDevice(context, packageName);
                }

                List<String> packagesNames = new ArrayList<>();
                packagesNames.add(packageName);
                ConnectEMMUtil.sendToBackendAboutNewPackageRemoved(context, packagesNames);

            }
        });
    }

    /**
     * Debug dump of every extra; null values are printed as "NULL".
     */
    private void logAllKeysAndValues(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key: extras.keySet())
            {
                Log.e ("testeDeb", key + " : " + (extras.get(key) != null ? extras.get(key) : "NULL"));
            }
        }

    }

    /**
     * Works on a copy and saves the whole set back; adding a name that is already present still
     * rewrites the same set.
     */
    private void addToSetPackagesInstaledOnDevice(Context context, String packageName) {
        Set<String> packagesInstalledOnDevice = new HashSet<>(SharedPreferencesUtil.getPackagesInstalledOnDevice(context));
        packagesInstalledOnDevice.add(packageName);
        SharedPreferencesUtil.setPackagesInstalledOnDevice(context, packagesInstalledOnDevice);

        Log.i("testeDeb", "CLASSE > addToSetPackagesInstaledOnDevice");


    }

    /**
     * Removing an absent name leaves the set unchanged but still saves it.
     */
    private void removeToSetPackagesInstaledOnDevice(Context context, String packageName) {
        Set<String> packagesInstalledOnDevice = new HashSet<>(SharedPreferencesUtil.getPackagesInstalledOnDevice(context));
        packagesInstalledOnDevice.remove(packageName);
        SharedPreferencesUtil.setPackagesInstalledOnDevice(context, packagesInstalledOnDevice);
        Log.i("testeDeb", "CLASSE > removeToSetPackagesInstaledOnDevice");


    }

    /**
     * Example: the stored set is {a, b} and a call is made with a. The set {b} is saved and true
     * is returned, so a second call with a returns false.
     */
    private boolean isPendingListenerAddPackage(Context context, String packageName) {
        Set<String> packagesWithPendingListenerAddPackage = new HashSet<>(SharedPreferencesUtil.getPackagesWithPendingListenerAddPackage(context));
        Log.i("testeDeb", "packagesWithPendingListenerAddPackage: " + packagesWithPendingListenerAddPackage.toString());

        // A pending package is consumed once and reported as pending
        if (packagesWithPendingListenerAddPackage.contains(packageName)) {
            packagesWithPendingListenerAddPackage.remove(packageName);
            SharedPreferencesUtil.setPackagesWithPendingListenerAddPackage(context, packagesWithPendingListenerAddPackage);

            return true;
        }

        return false;
    }

    /**
     * Same consume-once rule as the add check, on its own stored set.
     */
    private boolean isPendingListenerRemovePackage(Context context, String packageName) {
        Set<String> packagesWithPendingListenerRemovePackage = new HashSet<>(SharedPreferencesUtil.getPackagesWithPendingListenerRemovePackage(context));

        // A pending package is consumed once and reported as pending
        if (packagesWithPendingListenerRemovePackage.contains(packageName)) {
            packagesWithPendingListenerRemovePackage.remove(packageName);
            SharedPreferencesUtil.setPackagesWithPendingListenerRemovePackage(context, packagesWithPendingListenerRemovePackage);

            Log.i("testeDeb", "CLASSE TRUE> isPendingListenerRemovePackage");


            return true;
        }
        Log.i("testeDeb", "CLASSE FALSE> isPendingListenerRemovePackage");


        return false;
    }

    /**
     * Rehides a reinstalled package only if it was hidden by the time fence. It is passed as a new
     * mutable one-element list with the TIME_FENCE cause.
     */
    private void verifyTimeFenceToThisPackageRunning(Context context, String packageName) {
        final Set<String> packagesHiddenTimeFence = SharedPreferencesUtil.getPackagesHiddenAtMomentBecauseTimeFence(context);
        if (packagesHiddenTimeFence.contains(packageName)) {
            ConnectEMMUtil.toggleHidden(context, new ArrayList<>(Collections.singletonList(packageName)), true, ConnectEMMUtil.CauseHidden.TIME_FENCE);
        }
    }

    private void verifyPasswordNotCompliance(Context context) {
        if (SharedPreferencesUtil.hasPasswordPending(context)) {
            HideUtil.INSTANCE.hiddenPackages(context);

            Log.i("testeDeb", "CLASSE TRUE> verifyPasswordNotCompliance");


        } else  {
            HideUtil.INSTANCE.unHiddenPackages(context);
            Log.i("testeDeb", "CLASSE FALSE> verifyPasswordNotCompliance");


        }

    }

    /**
     * Returns null when the intent has no data URI.
     */
    private String getPackageNameFromIntent(Intent intent) {
        if (intent.getData() == null) return null;
        return intent.getData().getSchemeSpecificPart();
    }

    /**
     * Add-if-absent on the apply-hidden set; it saves and returns true only when the set actually
     * grew.
     */
    private boolean addToSetPackagesToHidden(String packageName, Context context) {
        final Set<String> currentPackagesToHidden = new HashSet<>(SharedPreferencesUtil.getPackagesApplyHidden(context));

        Log.i("testeDeb", "CLASSE > currentPackagesToHidden > " + currentPackagesToHidden.toString());


        if (!currentPackagesToHidden.contains(packageName)) {
            currentPackagesToHidden.add(packageName);
            SharedPreferencesUtil.setPackagesApplyHidden(context, currentPackagesToHidden);
            return true;
        }
        return false;
    }

    /**
     * Remove-if-present on the apply-hidden set; it saves and returns true only when the set
     * actually shrank.
     */
    private boolean removedToSetPackagesToHidden(String packageName, Context context) {
        Set<String> currentPackagesToHidden = new HashSet<>(SharedPreferencesUtil.getPackagesApplyHidden(context));
        Log.i("testeDeb", " currentPackagesToHidden ? " + currentPackagesToHidden.toString());

        if (currentPackagesToHidden.contains(packageName)) {
            currentPackagesToHidden.remove(packageName);
            SharedPreferencesUtil.setPackagesApplyHidden(context, currentPackagesToHidden);
            return true;
        }
        return false;
    }

    /**
     * True only when the package is in the kiosk set and kiosk mode is currently running.
     */
    private boolean isNeedInformActivityAboutThisPackage(Context context, String packageName) {
        final Set<String> currentPackagesToKioskMode = new HashSet<>(SharedPreferencesUtil.getPackagesModeKiosk(context));
        if (currentPackagesToKioskMode.contains(packageName) && SharedPreferencesUtil.isRunnningKioskMode(context))
            return true;
        return false;
    }

}
