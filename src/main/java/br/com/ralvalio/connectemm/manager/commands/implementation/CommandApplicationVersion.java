/*
 * Reports the installed versions of a requested list of apps. internalRun reads a comma-separated
 * package list from the command data, keeps only the entries installed on the device, looks up
 * each one's versionName through PackageManager, and hands the package-to-version map to
 * sendResultApplicationVersion. That method posts the map through the business layer on an I/O
 * thread. mContext is set at the start of internalRun and read by the send step, so sending must
 * follow it.
 */
package br.com.ralvalio.connectemm.manager.commands.implementation;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import br.com.ralvalio.connectemm.BuildConfig;
import br.com.ralvalio.connectemm.business.implementation.ApplicationVersionModelBusinessImpl;
import br.com.ralvalio.connectemm.data.implementation.ApplicationVersionModelRequestImpl;
import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CommandApplicationVersion extends CommandBase {
    public static final String TAG = "#EMM CommndAppVersion";
    private static final String KEY_PACKAGES = "packages";
    /**
     * Set by internalRun and used by sendResultApplicationVersion to build the business and
     * request objects; it is null until internalRun has run.
     */
    private Context mContext;

    @Override
    public void internalRun(final Context context) {
        mContext = context;

        final Map<String, String> data = getData();
        Log.i(TAG, "internalRun: " + data);

        final String packagesString = data.get(KEY_PACKAGES);
        String packages = ConnectEMMUtil.getCorrectPackageName(packagesString);

        // An empty or missing list ends the command without sending anything. A list whose
        // packages are all absent still sends an empty map.
        if (TextUtils.isEmpty(packages)) {
            return;
        }

        // Splitting on commas with any whitespace around them turns "a.b , c.d" into {"a.b",
        // "c.d"}; the set also drops repeated names.
        Set<String> packageInstalledSet = new HashSet<>(Arrays.asList(packages.split("\\s*,\\s*")));
        packageInstalledSet = ConnectEMMUtil.filterOnlyAppsInstalled(context, packageInstalledSet);

        final PackageManager packageManager = context.getPackageManager();

        final Map<String, String> applications = new HashMap<>();

        for (ApplicationInfo packageInfo : packageManager.getInstalledApplications(0)) {
            if (packageInstalledSet.contains(packageInfo.packageName)) {
                try {
                    PackageInfo packageInf = packageManager.getPackageInfo(packageInfo.packageName, 0);
                    // versionName is stored as reported, so the map can hold a null version for a
                    // package that declares none.
                    applications.put(packageInf.packageName, packageInf.versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    if (BuildConfig.CRASHLYTICS_ACTIVE) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }
        }

        sendResultApplicationVersion(applications);
    }

    private void sendResultApplicationVersion(final Map<String, String> applications) {
        new ApplicationVersionModelBusinessImpl(mContext, new ApplicationVersionModelRequestImpl(mContext))
                .sendApplicationVersion(applications)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Void unused) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void runAfterFeedback(Context context) {

    }
}
