/*
 * Shows the private apps stored in EmmRepository as a list sorted by title, limited to kiosk
 * packages when opened with IS_FROM_KIOSK_MODE, and closes itself when the stored list is empty.
 * LiveData updates rebuild the list. Broadcasts received between onStart and onStop push
 * per-package download progress and installation state into the AppAdapter. As an
 * InstallAppDownloaded implementation it also launches installed apps, installs downloaded APKs
 * and sets the status banner's visibility.
 */
package br.com.ralvalio.connectemm.view.activities;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralvalio.connectemm.BuildConfig;
import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.model.roomModels.AppModelPrivate;
import br.com.ralvalio.connectemm.repository.EmmRepository;
import br.com.ralvalio.connectemm.util.InstallationUtil;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;
import br.com.ralvalio.connectemm.view.adapters.AppAdapter;
import br.com.ralvalio.connectemm.view.base.BaseAppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class CorporateStoreActivity extends BaseAppCompatActivity implements InstallAppDownloaded {
    private static final String TAG = "#EMM CprtStoreActvty";
    private BaseAppCompatActivity mContext;
    private ImageView imageViewToolbar;
    private EmmRepository emmRepository;
    private LiveData<List<AppModelPrivate>> liveAppList;
    private RecyclerView mRecyclerView;
    private AppAdapter mAdapter;
    private TextView textViewStatus;
    /**
     * Intent extra key; when true, only packages allowed in kiosk mode are listed and a kiosk
     * notice is shown.
     */
    public static final String IS_FROM_KIOSK_MODE = "is_from_kiosk_mode";
    public boolean isFromKioskMode = false;

    /**
     * Last full list from the repository. filteredApps is the list the adapter was built with and
     * is refilled in place on each update.
     */
    private List<AppModelPrivate> appModelPrivates = new ArrayList<>();
    private List<AppModelPrivate> filteredApps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_corporate_store);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mContext = this;
        isFromKioskMode = getIntent().getBooleanExtra(IS_FROM_KIOSK_MODE, false);
        emmRepository = EmmRepository.getInstance(mContext);

        imageViewToolbar = findViewById(R.id.image_view_toolbar);
        customDevice(toolbar, imageViewToolbar);

        textViewStatus = findViewById(R.id.text_view_status);

        if (isFromKioskMode) {
            setupKioskModeText();
        }

        mRecyclerView = findViewById(R.id.recycler_view_list_apps);

        // Setup app list
        Log.i(TAG, "emmRepository: ");
        liveAppList = emmRepository.getAllAppModelPrivate();
        // Registered before setupRecycler, which works because LiveData delivers only once the
        // activity is started, after onCreate has created mAdapter. A null or empty list finishes
        // the activity, so the store never shows an empty screen.
        liveAppList.observe(this, appList -> {
            appModelPrivates = new ArrayList<>();

            if (appList == null || appList.isEmpty()) {
                finish();
            } else {
                appModelPrivates = appList;

                setupAppsList(appList);
            }
        });

        setupRecycler();
        Log.i(TAG, "onCreate finish: ");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // One receiver is registered under three filters. The single unregisterReceiver in onStop
        // removes all three registrations, so receiving stays tied to the started period.
        registerReceiver(broadcastReceiver, new IntentFilter("RALVALIO_DOWNLOAD_PROGRESS"));
        registerReceiver(broadcastReceiver, new IntentFilter("RALVALIO_START_INSTALLATION"));
        registerReceiver(broadcastReceiver, new IntentFilter("RALVALIO_INSTALLATION_FINISHED"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(broadcastReceiver);
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without an action are ignored, and unknown actions fall through to default
            // and do nothing.
            String action = intent.getAction();
            if(action == null) return;

            switch (action) {
                case "RALVALIO_DOWNLOAD_PROGRESS":
                    handleDownloadProgress(intent);
                    break;
                case "RALVALIO_START_INSTALLATION":
                    handleInstallation(intent, true);
                    break;
                case "RALVALIO_INSTALLATION_FINISHED":
                    handleInstallation(intent, false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Finds the adapter row by the packageName extra; status is only logged. A start marks the row
     * as installing. A finish clears that flag, resets progress to 0 and tells the adapter the
     * install is done. Without a package name nothing changes.
     */
    private void handleInstallation(Intent installationIntent, boolean isInstalling) {
        String packageId = installationIntent.getStringExtra("packageName");
        String status = installationIntent.getStringExtra("status");

        Log.d(TAG, "Status: "+status);
        if (packageId != null) {
            mAdapter.setInstalling(packageId, isInstalling);
            if (!isInstalling) {
                mAdapter.setProgress(packageId, 0);
                mAdapter.installFinished(packageId);
            }
        }
    }

    /**
     * Progress arrives as a double and is truncated to int, e.g. 42.9 becomes 42. A missing
     * progress extra counts as 0, and a missing package name is ignored.
     */
    private void handleDownloadProgress(Intent progressIntent) {
        String packageId = progressIntent.getStringExtra("packageName");
        double progress = progressIntent.getDoubleExtra("progress", 0d);
        if (packageId != null) mAdapter.setProgress(packageId, (int) progress);
    }

    @Override
    public void openApp(String packageName) {
        Log.d(TAG, "openApp " + packageName);
        PackageManager manager = mContext.getPackageManager();
        try {
            Intent i = manager.getLaunchIntentForPackage(packageName);
            if (i == null) {
                i = manager.getLeanbackLaunchIntentForPackage(packageName);
                if (i == null) return;
            }
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            mContext.startActivity(i);
        } catch (ActivityNotFoundException e) {
            if (BuildConfig.CRASHLYTICS_ACTIVE) FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    @Override
    public void installAppDownloaded(String apkName, String packageName) {
        try {
            InstallationUtil.installAppDownloadedByFileNameAndPackageName(mContext , apkName, packageName);
        } catch (IOException e) {
            Log.e(TAG, "Erro ao instalar apk em: " + apkName);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void visibilityAppBlocked(int visibility) {
        textViewStatus.setVisibility(visibility);
    }

    /**
     * Filters first when in kiosk mode, then sorts by title in String's natural, case-sensitive
     * order, so "Zebra" comes before "apple". The shared filteredApps list is refilled before
     * submitList receives the sorted list.
     */
    private void setupAppsList(List<AppModelPrivate> appList) {
        List<AppModelPrivate> apps = isFromKioskMode ? filterByKioskModeApps(appList) : appList;
        List<AppModelPrivate> sortedList = apps.stream().sorted(Comparator.comparing(AppModelPrivate::getAppTitle)).collect(Collectors.toList());
        filteredApps.clear();
        filteredApps.addAll(sortedList);
        mAdapter.submitList(sortedList);
    }

    /**
     * Builds the allowed set from both the kiosk package list and the external kiosk package list,
     * so a package in either one is kept and duplicates collapse in the set. For one specific
     * trading name, one specific package is removed from the set. Apps keep their incoming order;
     * sorting happens afterwards in setupAppsList.
     */
    private List<AppModelPrivate> filterByKioskModeApps(List<AppModelPrivate> appList) {
        Set<String> apps = new HashSet<>();
        apps.addAll(SharedPreferencesUtil.getPackagesModeKiosk(mContext));
        apps.addAll(SharedPreferencesUtil.getExternalPackagesModeKiosk(mContext));

        // Remove o TEFMobile quando o nome fantasia for MULTILOJA
        if (SharedPreferencesUtil.getTradingName(mContext).equals("MULTILOJA"))
            apps.removeIf(item -> item.equals("br.com.sabium.tef.TEFMobile"));

        return appList.stream().filter(i -> apps.contains(i.getPackageName())).collect(Collectors.toList());
    }

    private void setupKioskModeText() {
        textViewStatus.setText(R.string.message_in_kiosk_mode);
        textViewStatus.setVisibility(View.VISIBLE);
    }

    /**
     * The adapter is built on filteredApps, which starts empty; rows appear once the LiveData
     * observer calls setupAppsList.
     */
    private void setupRecycler() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new AppAdapter(filteredApps);

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }
}
