/*
 * Lists the apps that are currently hidden and the reason for each. setupRecyclerView merges the
 * packages hidden by the time fence with those hidden by password when a password is pending, and
 * filterOnAppsInstalled keeps only those found in the stored apply-hidden set. Each remaining
 * package that PackageManager still knows becomes an AppStatusModel tagged with both reasons. If
 * nothing is left, only a status text is shown.
 */
package br.com.ralvalio.connectemm.view.activities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.model.AppStatusModel;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;
import br.com.ralvalio.connectemm.view.adapters.ListAppAdapter;
import br.com.ralvalio.connectemm.view.base.BaseAppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StatusActivity extends BaseAppCompatActivity {

    private static final String TAG = "#EMM StatusActivity";
    /**
     * Set only when at least one package remains; otherwise the list gets no adapter.
     */
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView mRecyclerViewApps;
    private ImageView imageViewToolbar;
    private TextView mTextViewStatus;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        this.mContext = this;

        imageViewToolbar = findViewById(R.id.image_view_toolbar);

        customDevice(toolbar, imageViewToolbar);

        mTextViewStatus = findViewById(R.id.text_view_status);

        mRecyclerViewApps = findViewById(R.id.recycler_view_list_apps);

        mRecyclerViewApps.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(mContext);

        mRecyclerViewApps.setLayoutManager(layoutManager);
        setupRecyclerView();
    }

    private void setupRecyclerView() {

        // Copied into a HashSet so the later addAll and retainAll calls change local sets, not the
        // collection returned from preferences.
        Set<String> packagesHiddenByTimeFence = new HashSet<>(SharedPreferencesUtil.getPackagesHiddenAtMomentBecauseTimeFence(mContext));
        Log.i(TAG, "onCreate: packagesHiddenByTimeFence " + packagesHiddenByTimeFence.toString());
        // Stays empty when no password is pending, so no package is then tagged as hidden by
        // password.
        Set<String> packagesHiddenByPassword = new HashSet<>();
        Set<String> packageNameSet = new HashSet<>(packagesHiddenByTimeFence);

        List<AppStatusModel> appsStatus = new ArrayList<>();

        if (SharedPreferencesUtil.hasPasswordPending(mContext)) {
            //Lista de pacotes ocultos por senha no momento.
            packagesHiddenByPassword = new HashSet<>(SharedPreferencesUtil.getPackagesApplyHidden(mContext));
            Log.i(TAG, "onCreate: hasPasswordPending packages:  " + packagesHiddenByPassword.toString());
            packageNameSet.addAll(packagesHiddenByPassword);
        }

        // Example: time fence {a, b}, password {c} and stored apply-hidden {b, c} give {b, c}, so
        // a is dropped.
        packageNameSet = filterOnAppsInstalled(packageNameSet);

        if (packageNameSet.isEmpty()) {
            mTextViewStatus.setText(mContext.getString(R.string.apps_enabled));
        } else {
            // Iterates a HashSet, so the rows have no fixed order.
            for (String packageName : packageNameSet) {
                Log.i(TAG, "onCreate: packageName: " +packageName);
                if (isPossibleShowInfo(packageName)) {
                    AppStatusModel appStatusModel = new AppStatusModel();
                    appStatusModel.setPackageName(packageName);

                    // A package can carry both flags when it is hidden by the time fence and also
                    // listed under a pending password.
                    if (packagesHiddenByTimeFence.contains(packageName)) {
                        appStatusModel.setHiddenByTimeFence(true);
                    } else {
                        appStatusModel.setHiddenByTimeFence(false);
                    }

                    if (packagesHiddenByPassword.contains(packageName)) {
                        appStatusModel.setHiddenByPassword(true);
                    } else {
                        appStatusModel.setHiddenByPassword(false);
                    }
                    appsStatus.add(appStatusModel);
                }
            }

            mAdapter = new ListAppAdapter(appsStatus, mContext);

            mRecyclerViewApps.setAdapter(mAdapter);
        }
    }

    /**
     * Returns the intersection of the given set with the stored apply-hidden set and leaves the
     * given set unchanged.
     */
    private Set<String> filterOnAppsInstalled(Set<String> packageNameSet) {
        Set<String> itemsToRemove = new HashSet<>(packageNameSet);

        Set<String> allPackages = SharedPreferencesUtil.getPackagesApplyHidden(mContext);

        itemsToRemove.retainAll(allPackages);

        return itemsToRemove;
    }

    /**
     * Returns true when PackageManager finds the package, including uninstalled packages still
     * retained (GET_UNINSTALLED_PACKAGES). A missing package is recorded to Crashlytics and left
     * out of the list.
     */
    public boolean isPossibleShowInfo(String packageName) {

        PackageManager mPackageManager = mContext.getPackageManager();

        try {
            mPackageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }
}
