/*
 * Runs the device's kiosk home screen. It builds a grid of allowed apps from stored package lists,
 * pins the task with lock task mode, and leaves that mode when a stored flag or a local broadcast
 * asks for it. onCreate inflates the view and wires the grid click handler, onStart registers the
 * broadcast receivers that onStop unregisters, and onResume rebuilds the app list, applies lock
 * task features and the custom look, then schedules entry into lock task. The receivers all funnel
 * into setupListPackages, setupCustom or exitKioskMode, and the list helpers edit the one
 * mKioskPackages list that the grid adapter also reads. Below Android P a custom status bar with
 * battery and network icons is shown and kept current.
 */
package br.com.ralvalio.connectemm.view.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.ralvalio.connectemm.BuildConfig;
import br.com.ralvalio.connectemm.ConnectEMMDeviceAdminReceiver;
import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.exception.KioskException;
import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.manager.commands.CommandEnum;
import br.com.ralvalio.connectemm.manager.service.CommandService;
import br.com.ralvalio.connectemm.model.PackageItem;
import br.com.ralvalio.connectemm.repository.EmmRepository;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.ConnectivityUtil;
import br.com.ralvalio.connectemm.util.LocationUtil;
import br.com.ralvalio.connectemm.util.PasswordUtil;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;
import br.com.ralvalio.connectemm.util.WifiConfigUtil;
import br.com.ralvalio.connectemm.view.adapters.PackagesAdapter;
import br.com.ralvalio.connectemm.view.base.BaseAppCompatActivity;
import br.com.ralvalio.connectemm.view.dialog.LocationDivulgationDialog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class KioskModeActivity extends BaseAppCompatActivity {

    /**
     * Action names for this screen's receivers. The kiosk-mode and package-modify actions are
     * registered through LocalBroadcastManager, while the availability and custom-kiosk actions
     * are registered on the context in registerBroadcasts, so senders must use the matching
     * broadcast path.
     */
    public static final String RECEIVER_INTENT_KIOSK_MODE = "RECEIVER_INTENT_KIOSK_MODE";
    public static final String RECEIVER_INTENT_PACKAGE_MODIFY = "RECEIVER_INTENT_PACKAGE_MODIFY";
    public static final String RECEIVER_INTENT_CUSTOM_KIOSK_AVAILABILITY = "RECEIVER_INTENT_CUSTOM_KIOSK_AVAILABILITY";
    public static final String RECEIVER_INTENT_AVAILABILITY = "RECEIVER_INTENT_AVAILABILITY";
    private static final String TAG = "#EMM KskMdActvt";
    /**
     * This is an extra key, not an action: PackageReceiver reads it as a boolean and exits kiosk
     * mode when it is true.
     */
    public static final String RECEIVER_LEAVE_KIOSK_MODE = "RECEIVER_LEAVE_KIOSK_MODE";
    public static final int FIRST_POSITION = 0;
    /**
     * Compared case-insensitively with NetworkInfo.getTypeName() in setCorrectStatusByIntent to
     * choose between the Wi-Fi and cellular icons.
     */
    public static final String WIFI = "WIFI";

    /**
     * Set true in onStart and false in onStop, so other code can see whether this screen is
     * started. It is static, so it reflects the last instance that ran those callbacks.
     */
    public static boolean active;
    /**
     * Local broadcast actions handled by ScreenReceiver: the first takes a wake lock and keeps the
     * screen on, and the second releases both.
     */
    public static final String KEEP_SCREEN_OK = "KEEP_SCREEN_OK";
    public static final String KEEP_SCREEN_OFF = "KEEP_SCREEN_OFF";
    /**
     * Boolean extra of the custom-kiosk broadcast; setupCustom runs again only when it is true.
     */
    public static final String PARAMETER_APPLY_CONFIGURATION = "PARAMETER_APPLY_CONFIGURATION";

    public static final String LOCKED_APP_PACKAGE_LIST = "br.com.ralvalio.connectemm.LOCKED_APP_PACKAGE_LIST";
    /**
     * Bit mask handed to setLockTaskFeatures. It starts at -1 in onCreate, but configureStatusBar
     * overwrites it with the system-info flag before any other flag is ORed in, so each onResume
     * on Android P or later builds it afresh.
     */
    private int flagsLockTaskFeaturesToApply;
    private GridView gridView;

    private DevicePolicyManager mDevicePolicyManager;
    private ComponentName mAdminComponentName;

    /**
     * Created lazily by the first KEEP_SCREEN_OK broadcast and not reference counted, so one
     * release frees it however many times it was acquired.
     */
    private PowerManager.WakeLock mWakeLock;
    private BroadcastReceiver mBroadcastPackage;
    private BroadcastReceiver mBroadcastRepository;

    private BroadcastReceiver mBroadcastScreen;

    private BroadcastReceiver mCustomKioskReceiver;

    private Context mContext;
    private PackageManager mPackageManager;
    private LinearLayout statusBar;
    private ImageView statusConnection;
    private ImageView statusBattery;
    private ImageView imageViewCustom;
    private LinearLayout layoutCustomColor;
    /**
     * Orders grid entries alphabetically by app title in refreshListPackages; the built-in entries
     * that setEMMItemsInFirstPosition adds afterwards are not sorted.
     */
    private Comparator<PackageItem> comparator = Comparator.comparing(PackageItem::getAppTitle);

    /**
     * Holds the same list instance as mKioskPackages, so edits to that list show up once
     * notifyDataSetChanged is called.
     */
    PackagesAdapter packagesAdapter;
    private BroadcastReceiver mNetWorkReceiver;
    private BroadcastReceiver mBatteryLevelReceiver;
    /**
     * Runs the delayed lock-task entry on the main thread; onPause clears every pending callback
     * on it.
     */
    private Handler kioskHandler = new Handler(Looper.getMainLooper());
    private EmmRepository emmRepository;
    /**
     * Backing list of the grid. refreshListPackages, validateLaunchIntentApps and
     * setEMMItemsInFirstPosition each edit it in place rather than replacing it, which keeps the
     * adapter pointing at current data.
     */
    private List<PackageItem> mKioskPackages;
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is kept in view because ScreenReceiver and onStart use its
        // keep-screen-on flag as the record of whether the screen must stay awake.
        this.view = getLayoutInflater().inflate(R.layout.activity_kiosk_mode, null);
        setContentView(view);

        mContext = this;
        this.emmRepository = EmmRepository.getInstance( this );

        // Starts observing media contents at once. The observer is tied to this activity's
        // lifecycle and may rebuild the app list when the media list is empty.
        isCorporateRepositoryActivated();

        Log.i(TAG, "onCreate");

        mAdminComponentName = ConnectEMMUtil.getAdminComponentName(mContext);
        mDevicePolicyManager = ConnectEMMUtil.getAdminDevicePolicyManager(mContext);

        flagsLockTaskFeaturesToApply = -1;
        mPackageManager = getPackageManager();
        // Must exist before setupView, because the adapter is built around this list instance.
        mKioskPackages = new ArrayList<>();

        setupView();

        setupConfigsOfKeyboard();

        // Set up the receivers
        mBroadcastPackage = new PackageReceiver();
        mBroadcastScreen = new ScreenReceiver();
        mBroadcastRepository = new RepositoryReceiver();
        mCustomKioskReceiver = new CustomKioskReceiver();

        /* Registrar que o modo kiosk acaba de ser iniciado */
        /* Podemos utilizar esta flag para por exemplo, quando o device voltar a esta view
           sem esta flag == true podemos saber que necessitamos sair do modo kiosk!*/
        SharedPreferencesUtil.setRunningKioskMode(mContext, true);

        // Entries belonging to this app are routed by activity name to its own screens. Every
        // other entry, including this app's entry with no activity name, is checked for suspension
        // and then started through its launch intent, and nothing happens if the package has none.
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            packagesAdapter.notifyDataSetChanged();
            PackageItem item = packagesAdapter.getItem(position);

            if (null == item) return;

            if (getPackageName().equals(item.getPackageName()) && item.getActivityName() != null) {
                switch (item.getActivityName()) {
                    case "SettingsActivity":
                        navigateToWithNewTask(SettingsActivity.class);
                        return;
                    case "CorporateStoreActivity":
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("is_from_kiosk_mode", true);
                        navigateToWithNewTask(CorporateStoreActivity.class, bundle);
                        return;
                    case "CorporateRepositoryActivity":
                        navigateToWithNewTask(CorporateRepositoryActivity.class);
                        return;
                }
            }

            // A suspended package shows the out-of-compliance message instead of starting.
            if (verifyIfSuspended(item.getPackageName())) {
                Toast.makeText(mContext, getString(R.string.out_of_compliance_device_message), Toast.LENGTH_LONG).show();
                return;
            }

            PackageManager manager = getPackageManager();
            if (null != manager) {
                Intent it = manager.getLaunchIntentForPackage(item.getPackageName());
                if (it != null) {
                    startActivity(it);
                }
            }
        });

        // Sizes the custom status bar to the system status bar height, which getStatusBarHeight
        // reports as 0 when the dimension is not found.
        statusBar.setMinimumHeight(getStatusBarHeight());
        SharedPreferencesUtil.deleteOldAppendLogFile(mContext);
    }

    /**
     * The dialog's callback requests and sends the location once the dialog is dismissed, so
     * location is only requested after the disclosure has been shown.
     */
    public void showLocationDivulgationDialog() {
        LocationDivulgationDialog dialog = new LocationDivulgationDialog();
        dialog.setCallback(new LocationDivulgationDialog.LocationDivulgationCallback() {
            @Override
            public void onDialogDismiss() {
                LocationUtil.requestAndSendLocation(mContext);
            }
        });
        dialog.show(getSupportFragmentManager(), "locationDivulgation");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 15478) {
            if (resultCode == Activity.RESULT_OK) {
                LocationUtil.requestAndSendLocation(mContext);
            } else {
                if (ConnectEMMUtil.isInstanceDeviceOwner(mContext) && SharedPreferencesUtil.isGpsBlocked(mContext)) {
                    Toast.makeText(mContext, getString(R.string.gps_term), Toast.LENGTH_LONG).show();
                } else if (!ConnectEMMUtil.isInstanceDeviceOwner(mContext)) {
                    SharedPreferencesUtil.setWorkProfileGpsDisabled(mContext, true);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.i(TAG, "onStart");
        KioskModeActivity.active = true;

        /* Verificar que esta view esta rodando em kiosk mode */
        SharedPreferencesUtil.setOnKiosk(this, true);

        // Receivers are registered here and unregistered in onStop, so they only run while the
        // screen is started.
        registerBroadcasts();

        // Re-takes the wake lock on return only when an earlier KEEP_SCREEN_OK left the view's
        // keep-screen-on flag set.
        if (mWakeLock != null && view.getKeepScreenOn()) {
            mWakeLock.acquire();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        Log.i(TAG, "onStop");

        // Unregister the receivers
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastPackage);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastScreen);
        // Battery and network receivers exist only below Android P. Nulling them lets the next
        // configureLockTaskMode create fresh ones, and lets this check skip them on Android P or
        // later.
        if (mBatteryLevelReceiver != null) {
            unregisterReceiver(mBatteryLevelReceiver);
            mBatteryLevelReceiver = null;
        }
        if (mNetWorkReceiver != null) {
            unregisterReceiver(mNetWorkReceiver);
            mNetWorkReceiver = null;
        }

        // Releasing here stops the device being held awake while the kiosk is not visible; onStart
        // acquires the lock again if the view still asks to stay on.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }

        unregisterReceiver(mBroadcastRepository);
        unregisterReceiver(mCustomKioskReceiver);

        KioskModeActivity.active = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A pending leave request takes priority over rebuilding the kiosk, and exitKioskMode
        // finishes the activity.
        if (SharedPreferencesUtil.isNeedLeaveKioskMode(this)) {
            exitKioskMode();
        } else {
            setupListPackages();
            configureLockTaskMode();
            setupCustom();
        }

        // After 1.5 seconds, if the task is not pinned yet, lock task is entered. When
        // enterKioskMode throws, the same runnable is reposted every second until it succeeds or
        // onPause removes it. A locked keyguard makes enterKioskMode return without throwing, so
        // no retry is scheduled until the next onResume.
        kioskHandler.postDelayed(new Runnable() {
            public void run() {
                if (!isAppInLockTaskMode()) {
                    try {
                        enterKioskMode();
                    } catch (Exception ex) {
                        if (BuildConfig.CRASHLYTICS_ACTIVE) {
                            FirebaseCrashlytics.getInstance().recordException(ex);
                        }

                        /*Se por algum motivo ele não conseguir entrar no lock task, tentar novamente no próximo segundo*/
                        kioskHandler.postDelayed(this, 1000);
                    }
                }
            }
        }, 1500);

        // When the disclosure flag is set, the dialog takes care of location; otherwise GPS
        // blocking is applied right away.
        if (SharedPreferencesUtil.getShowLocationDivulgation(mContext)) {
            showLocationDivulgationDialog();
        } else {
            ConnectEMMUtil.handleGpsBlock(mContext);
        }

        // This repeats the disclosure test, so the checks below are skipped whenever the dialog
        // was shown. Requirements are checked for a device owner without GPS blocked, or for a
        // non-owner without the work-profile GPS flag.
        if (!SharedPreferencesUtil.getShowLocationDivulgation(mContext)) {
            if (ConnectEMMUtil.isInstanceDeviceOwner(mContext) && !SharedPreferencesUtil.isGpsBlocked(mContext)) {
                LocationUtil.checkLocationRequirements(mContext);
            } else if (!ConnectEMMUtil.isInstanceDeviceOwner(mContext) && !SharedPreferencesUtil.getWorkProfileGpsDisabled(mContext)) {
                LocationUtil.checkLocationRequirements(mContext);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing null removes every callback and message, which also cancels the lock-task retry
        // loop started in onResume.
        kioskHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Se a activity esta em modo kiosk retorna true
     * @return Se a activity esta em modo kiosk retorna true
     */
    public boolean isAppInLockTaskMode() {
        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        // The SDK check short-circuits before getLockTaskModeState, so below Android M the result
        // is always false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && am.getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE;
    }

    /**
     * Métodos "privados"
     */

    private void setupView(){
        gridView = findViewById(R.id.gridview);
        statusBar = findViewById(R.id.status_bar);
        statusBattery = findViewById(R.id.status_battery);
        statusConnection = findViewById(R.id.status_wifi);
        imageViewCustom = findViewById(R.id.image_view_custom);
        layoutCustomColor = findViewById(R.id.layout_custom_color);

        // The adapter is given mKioskPackages itself, not a copy, which is why later list edits
        // only need notifyDataSetChanged.
        packagesAdapter = new PackagesAdapter(this, mKioskPackages);
        gridView.setAdapter(packagesAdapter);
    }

    private void setupCustom(){
        // Resetting first means a color or image removed from preferences disappears instead of
        // lingering from the previous call.
        resetCustomConfiguration();
        String customColor = SharedPreferencesUtil.getCustomKioskColor(mContext);
        if(!TextUtils.isEmpty(customColor)) {
            // Color.parseColor throws IllegalArgumentException for text it cannot read; the
            // background then stays the white set by the reset.
            try {
                layoutCustomColor.setBackgroundColor(Color.parseColor(customColor));
            } catch (IllegalArgumentException ex) {
                if (BuildConfig.CRASHLYTICS_ACTIVE) {
                    FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException(String.format("Unknown color: %s", customColor)));
                }
            }
        }

        String imagePath = SharedPreferencesUtil.getCustomKioskBackgroundImagePath(mContext);
        if(!TextUtils.isEmpty(imagePath)){
            // The stored value is parsed as a URI and only its path part is used as a file path. A
            // missing file or a bitmap that fails to decode leaves the image empty.
            Uri uri = Uri.parse(imagePath);
            if(uri.getPath() != null) {
                File imageFile = new File(uri.getPath());

                if (imageFile.exists()) {
                    Bitmap backgroudImage = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                    if(backgroudImage != null){
                        imageViewCustom.setImageBitmap(backgroudImage);
                    }
                }
            }
            // Position is applied only when an image path is stored. TOP and BOTTOM center the
            // image horizontally, and any other non-empty value still installs wrap-content params
            // with no gravity set.
            String position = SharedPreferencesUtil.getCustomPositionImage(mContext);
            if(!TextUtils.isEmpty(position)){
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                switch (position){
                    case "TOP":
                        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                        break;
                    case "BOTTOM":
                        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                        break;
                    case "CENTER":
                        params.gravity = Gravity.CENTER;
                        break;
                }
                imageViewCustom.setLayoutParams(params);
            }
        }
    }

    private void resetCustomConfiguration() {
        imageViewCustom.setImageBitmap(null);
        // White is the default kiosk background that setupCustom starts from.
        layoutCustomColor.setBackgroundColor(getResources().getColor(R.color.white));
    }

    private void setupConfigsOfKeyboard() {
        /*Permitir todos os métodos de entrada (null = sem restrição)*/
        DevicePolicyManager dpm = (DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName componentName = ConnectEMMDeviceAdminReceiver.getComponentName(mContext);
        dpm.setPermittedInputMethods(componentName, null);
    }

    /**
     * Rebuilds the grid in a fixed order: load stored packages, drop those without a launch
     * intent, put the built-in entries in front, then apply kiosk policies. Because the built-in
     * entries are added after the launch-intent filter, that filter never removes them.
     */
    private void setupListPackages() {
        refreshListPackages();

        validateLaunchIntentApps();

        setEMMItemsInFirstPosition();

        // Policies get the raw stored package lists from getPackageList, not the filtered grid, so
        // uninstalled and duplicate packages are passed here too.
        ConnectEMMUtil.setDefaultKioskPolicies(true, mContext, getPackageList());
    }

    private void registerBroadcasts() {
        // Filtro para broadcast para indicar que o modo Kiosk dever ser ligado/desligado
        IntentFilter intentFilterPackage = new IntentFilter();
        intentFilterPackage.addAction(RECEIVER_INTENT_KIOSK_MODE);
        intentFilterPackage.addAction(RECEIVER_INTENT_PACKAGE_MODIFY);
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastPackage, intentFilterPackage);

        // Filtro para broadcast para indicar que deve-se contornar as configurações de tela do device
        IntentFilter intentFilterScreen = new IntentFilter();
        intentFilterScreen.addAction(KEEP_SCREEN_OK);
        intentFilterScreen.addAction(KEEP_SCREEN_OFF);
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastScreen, intentFilterScreen);

        // Filtro para broadcast para indicar que tem repositório corporativo disponivel ou não
        IntentFilter intentFilterRepository = new IntentFilter(RECEIVER_INTENT_AVAILABILITY);
        registerReceiver(mBroadcastRepository, intentFilterRepository);

        // Filtro para broadcast para indicar que alguma configuração do kiosk mudou
        IntentFilter intentFilterCustom = new IntentFilter(RECEIVER_INTENT_CUSTOM_KIOSK_AVAILABILITY);
        registerReceiver(mCustomKioskReceiver, intentFilterCustom);
    }

    private void configureLockTaskMode() {
        // On Android P or later, lock task features are set from the stored toggles. Below it, the
        // custom status bar is shown and fed by battery and connectivity broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) // 28
        {
            /*Configurar a barra de status*/
            configureStatusBar();

            // Recuperar botões de Home e Recentes
            boolean isButtonsHomeAndBackAvailable = SharedPreferencesUtil.isButtonsHomeAndBackAvailable(mContext);
            Log.i(TAG, "onStart: isButtonsHomeAndBackAvailable " + isButtonsHomeAndBackAvailable);

            if (isButtonsHomeAndBackAvailable) {
                enableHomeAndOverviewButtons();
            }

            // Recuperar permissão: Menu ao segurar o botão de Liga/Desliga
            if (SharedPreferencesUtil.isLongPowerButtonEnabled(mContext)) {
                enableLongPowerButton();
            }

            // Recuperar permissão: Exibir notificações
            boolean isKioskNotificationsAvailable = SharedPreferencesUtil.isKioskNotificationsAvailable(mContext);
            Log.i(TAG, "onStart: isKioskNotificationsAvailable " + isKioskNotificationsAvailable);

            if (isKioskNotificationsAvailable) {
                enableKioskNotifications();
            }

            // Setar os parâmetros acima no dispositivo
            setLockTaskFeatures();

        } else {
            createStatusBar();
            // New receivers are created on each resume below Android P; onStop unregisters and
            // nulls them.
            mBatteryLevelReceiver = new BatteryReceiver();
            IntentFilter i = new IntentFilter();
            i.addAction(Intent.ACTION_BATTERY_CHANGED);
            // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current state at once
            // and the icon is drawn without waiting for a change.
            registerReceiver(mBatteryLevelReceiver, i);

            mNetWorkReceiver = new NetworkStateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(mNetWorkReceiver,filter);
        }
    }

    /**
     * Unlike refreshListPackages, this keeps duplicates and uninstalled packages, because it just
     * concatenates the three stored lists.
     */
    private List<String> getPackageList() {
        List<String> allPackages = new ArrayList<>();
        allPackages.addAll(SharedPreferencesUtil.getPackagesModeKiosk(mContext));
        allPackages.addAll(SharedPreferencesUtil.getExternalPackagesModeKiosk(mContext));
        allPackages.addAll(SharedPreferencesUtil.getBackgroundPackagesModeKiosk(mContext));
        return allPackages;
    }

    // ###########
    // # Receivers
    // ###########
    private class PackageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Set para entrar no modo Kiosk
            String action = intent.getAction();

            // A package-modify broadcast rebuilds the list even when it carries no extras.
            if (RECEIVER_INTENT_PACKAGE_MODIFY.equals(action)) {
                setupListPackages();
            }

            Bundle extras = intent.getExtras();
            // The leave extra is read only when it is present, and a false value falls through
            // without exiting.
            if (extras != null && extras.containsKey(RECEIVER_LEAVE_KIOSK_MODE)) {
                // Set para sair do modo Kiosk
                boolean needExit = intent.getBooleanExtra(RECEIVER_LEAVE_KIOSK_MODE, false);

                if (needExit) {
                    Log.i(TAG, "exitKioskMode by Broadcast");
                    exitKioskMode();
                    return;
                }

                if (RECEIVER_INTENT_PACKAGE_MODIFY.equals(action)) {
                    setupListPackages();
                }
            }
        }
    }

    /**
     * Toggles keeping the device awake on local broadcasts; the wake lock is created once and
     * reused.
     */
    private class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Set screen ON
            String action = intent.getAction();
            if (KEEP_SCREEN_OK.equals(action)) {
                PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                if (powerManager != null) {
                    if (mWakeLock == null) {
                        // A partial wake lock keeps the CPU running, while the screen itself is
                        // kept on by setKeepScreenOn below.
                        mWakeLock = powerManager.newWakeLock(
                                PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                                getString(R.string.app_name));
                        mWakeLock.setReferenceCounted(false);
                    }
                }

                mWakeLock.acquire();
                // onStart also checks this flag to decide whether to re-acquire the wake lock.
                view.setKeepScreenOn(true);
            }

            if (KEEP_SCREEN_OFF.equals(action)) {
                // Set screen OFF
                if (mWakeLock != null && mWakeLock.isHeld()) {
                    mWakeLock.release();
                }

                view.setKeepScreenOn(false);
            }
        }
    }

    /**
     * Rebuilds the grid when the repository availability broadcast arrives, so the repository
     * entry appears or disappears.
     */
    private class RepositoryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (RECEIVER_INTENT_AVAILABILITY.equals(action)) {
                setupListPackages();
            }
        }
    }

    /**
     * Reapplies the custom color and image only when the broadcast sets
     * PARAMETER_APPLY_CONFIGURATION to true.
     */
    private class CustomKioskReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (RECEIVER_INTENT_CUSTOM_KIOSK_AVAILABILITY.equals(intent.getAction())) {
                if (intent.getBooleanExtra(PARAMETER_APPLY_CONFIGURATION, false)) {
                    setupCustom();
                }
            }
        }
    }

    /**
     * Merges the three stored package lists into a set, so a package stored in more than one list
     * appears once. It keeps only installed packages and turns them into items sorted by title. It
     * clears the shared list first and does not notify the adapter; setEMMItemsInFirstPosition
     * does that later in setupListPackages.
     */
    public void refreshListPackages() {
        Log.i(TAG, "refreshListPackages");

        mKioskPackages.clear();

        Set<String> allPackages = new HashSet<>();
        allPackages.addAll( SharedPreferencesUtil.getPackagesModeKiosk( mContext ) );
        allPackages.addAll( SharedPreferencesUtil.getExternalPackagesModeKiosk( mContext ) );
        allPackages.addAll( SharedPreferencesUtil.getBackgroundPackagesModeKiosk( mContext ) );

        Set<String> filteredPackages = ConnectEMMUtil.filterOnlyAppsInstalled( mContext, allPackages );

        // For the trading name MULTILOJA, one specific package is removed from the grid even if it
        // is configured.
        if (SharedPreferencesUtil.getTradingName(mContext).equals("MULTILOJA")) {
            // REMOVE TEFMOBILE FOR THIS TRADING NAME
            filteredPackages.removeIf( packageName ->  packageName.equals("br.com.sabium.tef.TEFMobile"));
        }

        List<PackageItem> packageItems = filteredPackages
                .stream()
                .map( packageName -> new PackageItem(mContext, packageName, null))
                .sorted(comparator)
                .collect(Collectors.toList());

        mKioskPackages.addAll(packageItems);
    }

    /**
     * An empty list marks the repository unavailable and rebuilds the grid at once. A non-empty or
     * null value marks it available without rebuilding, so the entry appears on the next list
     * rebuild.
     */
    public void isCorporateRepositoryActivated() {
        this.emmRepository.getAllMediaContents().observe(this, mediaContents -> {
            if (null != mediaContents) {
                // IF THERE IS NOT MEDIA AVALIABLE HIDE CORPORATE REPOSITORY BUTTON
                if (mediaContents.isEmpty()) {
                    SharedPreferencesUtil.setCorporateRepositoryAvailable(mContext, false);
                    setupListPackages();
                    return;
                }
            }
            SharedPreferencesUtil.setCorporateRepositoryAvailable(mContext, true);
        });
    }

    /**
     * Removes any entries equal to the built-in items, then re-inserts the enabled ones at index
     * 0, so the last one inserted ends up first. With every option on, the order is Settings,
     * corporate repository, corporate store, the com.android.vending entry, then the sorted apps.
     * The entry for this app with no activity name is removed and never re-added.
     */
    private void setEMMItemsInFirstPosition() {
        PackageItem homeItem = new PackageItem(mContext, getPackageName(), null);
        PackageItem settingsItem = new PackageItem(mContext, getPackageName(), "SettingsActivity");
        PackageItem repositoryItem = new PackageItem(mContext, getPackageName(), "CorporateRepositoryActivity");
        PackageItem corporateStoreItem = new PackageItem(mContext, getPackageName(), "CorporateStoreActivity");
        PackageItem playstoreItem = new PackageItem(mContext, "com.android.vending", null);

        // Removing before inserting keeps the built-in entries from stacking up, since this runs
        // on every rebuild; removal matches by PackageItem equality.
        mKioskPackages.remove(homeItem);
        mKioskPackages.remove(settingsItem);
        mKioskPackages.remove(repositoryItem);
        mKioskPackages.remove(corporateStoreItem);
        mKioskPackages.remove(playstoreItem);

        if(SharedPreferencesUtil.isPossibleOpenPlayStoreInKioskMode(mContext))
            mKioskPackages.add(FIRST_POSITION, playstoreItem);

        if(SharedPreferencesUtil.isPossibleOpenCorporateStoreInKioskMode(mContext) && SharedPreferencesUtil.isCorporateStoreAvailable(mContext))
            mKioskPackages.add(FIRST_POSITION, corporateStoreItem);

        if(SharedPreferencesUtil.isCorporateRepositoryAvailable(mContext))
            mKioskPackages.add(FIRST_POSITION, repositoryItem);

        // Settings is added unconditionally and last, so it is always the first grid entry.
        mKioskPackages.add(FIRST_POSITION, settingsItem);

        if(packagesAdapter != null){
            packagesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Drops every package whose launch intent is null, since the click handler could not start it.
     * The iterator's remove lets the list be edited while it is walked.
     */
    private void validateLaunchIntentApps(){
        Iterator<PackageItem> itr = mKioskPackages.iterator();
        while(itr.hasNext()) {
            PackageItem packageItem = itr.next();

            Intent intent = mPackageManager.getLaunchIntentForPackage(packageItem.getPackageName());

            /* Certeza que o Intent de alguma Activity é valido para a Intent*/
            if(intent == null)
                itr.remove();

        }
    }

    /**
     * Pins the task only while the keyguard is not locked. If this package is not permitted lock
     * task, it throws KioskException, which the onResume runnable catches to retry a second later.
     */
    private void enterKioskMode() {

        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (!keyguardManager.isDeviceLocked()) {
            DevicePolicyManager dpm = ConnectEMMUtil.getDevicePolicyManager(KioskModeActivity.this);
            if (dpm.isLockTaskPermitted(getPackageName())) {
                startLockTask();
            } else {
                Log.e(TAG, "Houve um problema ao entrar no modo Kiosk");
                throw new KioskException(getPackageName() + " não esta em DevicePolicyManager.isLockTaskPermitted");
            }
        }
    }

    /**
     * Lock task is stopped first, then the kiosk flags and policies are cleared and the component
     * state reset. The queued commands run and are emptied only after finish and the start of
     * MainActivity.
     */
    private void exitKioskMode() {
        stopLockTask();

        /* Desmarcar que esta view esta rodando em kiosk mode */
        SharedPreferencesUtil.setOnKiosk(KioskModeActivity.this, false);
        /* Desmarcar que este view acabou de ser iniciada depois de sair do modo kiosk */
        SharedPreferencesUtil.setRunningKioskMode(mContext, false);

        ConnectEMMUtil.setDefaultKioskPolicies(false, mContext, getPackageList());
        // Clearing the leave flag stops onResume from calling exitKioskMode again.
        SharedPreferencesUtil.setNeedLeaveKioskMode(mContext, false);
        mDevicePolicyManager.clearPackagePersistentPreferredActivities(
                mAdminComponentName, getPackageName());

        // Reset the Kiosk view component to its default enabled state
        mPackageManager.setComponentEnabledSetting(
                new ComponentName(getPackageName(), getClass().getName()),
                PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                PackageManager.DONT_KILL_APP);

        finish();

        startActivity(new Intent(this, MainActivity.class));

        // The commands stored for after kiosk exit run with this finishing activity as their
        // context.
        executeCommands(SharedPreferencesUtil.getCommandsToDoAfterOutKioskMode(mContext));
    }

    /**
     * Each map names its command under "command" and optionally its id under "command_uuid"; an
     * entry whose command cannot be built is skipped. The stored list is emptied afterwards,
     * skipped entries included.
     */
    private void executeCommands(List<Map<String, String>> commands)
    {
        for(Map<String, String> commandMap : commands){
            CommandBase command = CommandBase.buildNew(CommandEnum.getByDesc(commandMap.get("command")));

            String uuid = commandMap.get("command_uuid");
            if(command != null) {
                if(uuid != null){
                    command.setCommandUuid(uuid);
                }
                command.setData(commandMap);
                CommandService.apply(command, this);
            }
        }
        cleanExecutedCommands();
    }

    private void cleanExecutedCommands(){
        SharedPreferencesUtil.setCommandsToDoAfterOutKioskMode(this, new ArrayList<>());
    }

    /**
     * Permissão: Menu ao segurar o botão de Liga/Desliga
     */
    private void enableLongPowerButton () {
        Log.i(TAG, "enableLongPowerButton");
        this.flagsLockTaskFeaturesToApply |= DevicePolicyManager.LOCK_TASK_FEATURE_GLOBAL_ACTIONS;
    }

    /**
     * Permissão: Exibir notificações
     */
    private void enableKioskNotifications() {
        Log.i(TAG, "enableKioskNotifications");
        // HOME is set as well, so enabling notifications also enables the home button even when
        // the buttons toggle is off.
        this.flagsLockTaskFeaturesToApply = this.flagsLockTaskFeaturesToApply
                | DevicePolicyManager.LOCK_TASK_FEATURE_HOME
                | DevicePolicyManager.LOCK_TASK_FEATURE_NOTIFICATIONS;
    }

    /**
     * Habilitar botões de Home e Visão Geral
     */
    private void enableHomeAndOverviewButtons() {
        Log.i(TAG, "enableHomeAndOverviewButtons");
        this.flagsLockTaskFeaturesToApply = this.flagsLockTaskFeaturesToApply
                | DevicePolicyManager.LOCK_TASK_FEATURE_HOME
                | DevicePolicyManager.LOCK_TASK_FEATURE_OVERVIEW;
    }

    /**
     * Configurar barra de status
     */
    private void configureStatusBar() {
        Log.i(TAG, "configureStatusBar");
        // System info is part of the mask on every Android P or later run, whatever the other
        // toggles say.
        this.flagsLockTaskFeaturesToApply = DevicePolicyManager.LOCK_TASK_FEATURE_SYSTEM_INFO;
    }

    /**
     * Setar features
     */
    private void setLockTaskFeatures() {
        Log.i(TAG, "setLockTaskFeatures");
        // Applied on every onResume from Android P on, replacing whatever features were set
        // before.
        mDevicePolicyManager.setLockTaskFeatures(mAdminComponentName, this.flagsLockTaskFeaturesToApply);
    }

    /**
     * Below Android N this always returns false, so no package is treated as suspended there.
     */
    private boolean verifyIfSuspended(String packageName) {
        boolean isPackageSuspendedValue = false;
        Log.i(TAG, "verifyIfSuspended");

        // Fetches its own policy manager and admin component into locals that shadow the fields of
        // the same names.
        DevicePolicyManager mDevicePolicyManager = ConnectEMMUtil.getAdminDevicePolicyManager(mContext);
        ComponentName mAdminComponentName = ConnectEMMUtil.getAdminComponentName(mContext);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            isPackageSuspendedValue = PasswordUtil.isPackageSuspended(mDevicePolicyManager, mAdminComponentName, packageName);
            Log.i(TAG, "isPackageSuspended isPackageSuspendedValue: " + isPackageSuspendedValue);
        }
        return isPackageSuspendedValue;
    }

    /**
     * Thresholds are checked from the top, so the first band reached wins. For example, 45% shows
     * the 30 icon, and both 14% and the -1 used for an unknown level show the alert icon.
     */
    private void setCorrectBaterryStatusByLevel(int percent) {
        if(percent>=90){
            statusBattery.setImageResource(R.drawable.ic_battery_90);
        } else if(percent>=80) {
            statusBattery.setImageResource(R.drawable.ic_battery_80);
        } else if(percent>=60) {
            statusBattery.setImageResource(R.drawable.ic_battery_60);
        } else if(percent>=50) {
            statusBattery.setImageResource(R.drawable.ic_battery_50);
        }else if(percent>=30) {
            statusBattery.setImageResource(R.drawable.ic_battery_30);
        }else if(percent>=15) {
            statusBattery.setImageResource(R.drawable.ic_battery_15);
        } else {
            statusBattery.setImageResource(R.drawable.ic_battery_alert);
        }
    }

    public int getStatusBarHeight() {
        int result = 0;
        // The identifier is 0 when the platform dimension is not found, and the method then
        // returns 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void createStatusBar() {
        Log.i(TAG, "createStatusBar");
        statusBar.setVisibility(View.VISIBLE);
    }

    /**
     * Connected Wi-Fi maps the connected network's RSSI to a signal level; any other connected
     * type uses the cell signal strength. When not connected, the icon is hidden only if the
     * broadcast reports no connectivity at all, and is otherwise left as it was.
     */
    private void setCorrectStatusByIntent(Context context, Intent intent, ConnectivityManager cm) {
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        boolean isConnected = activeNetwork != null && activeNetwork.getState() == NetworkInfo.State.CONNECTED;
        if (isConnected) {
            if (activeNetwork.getTypeName().equalsIgnoreCase(WIFI)) {
                WifiInfo wifiInfo = WifiConfigUtil.getConnectedNetwork(context);
                // With 5 levels, calculateSignalLevel returns 0 to 4, which
                // setCorrectWifiStatusByLevel maps to the five Wi-Fi icons; for example, a level
                // of 3 shows the wifi_3 icon.
                int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
                setCorrectWifiStatusByLevel(level);
            } else {
                int mobileLevel = ConnectivityUtil.getCellSignalStrength(context);
                setCorrectMobileStatusByLevel(mobileLevel);
                statusConnection.setImageResource(R.drawable.ic_network_cell);
                statusConnection.setVisibility(View.VISIBLE);
            }
        } else {
            Boolean noConnectivity = false;
            if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                noConnectivity = true;
                statusConnection.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A level of 4 or more shows the full icon and anything below 1 shows the empty one, so
     * out-of-range values still pick an icon.
     */
    private void setCorrectWifiStatusByLevel(int level) {
        statusConnection.setVisibility(View.VISIBLE);
        if(level >= 4){
            statusConnection.setImageResource(R.drawable.ic_signal_wifi_4);
        } else if(level >= 3){
            statusConnection.setImageResource(R.drawable.ic_signal_wifi_3);
        } else if(level >= 2){
            statusConnection.setImageResource(R.drawable.ic_signal_wifi_2);
        } else if(level >= 1) {
            statusConnection.setImageResource(R.drawable.ic_signal_wifi_1);
        } else {
            statusConnection.setImageResource(R.drawable.ic_signal_wifi_0);
        }
    }

    /**
     * Same banding as the Wi-Fi icons: 4 or more is full, and below 1 is empty.
     */
    private void setCorrectMobileStatusByLevel(int level) {
        statusConnection.setVisibility(View.VISIBLE);
        if(level >= 4){
            statusConnection.setImageResource(R.drawable.ic_signal_cellular_4);
        } else if(level >= 3){
            statusConnection.setImageResource(R.drawable.ic_signal_cellular_3);
        } else if(level >= 2){
            statusConnection.setImageResource(R.drawable.ic_signal_cellular_2);
        } else if(level >= 1) {
            statusConnection.setImageResource(R.drawable.ic_signal_cellular_1);
        } else {
            statusConnection.setImageResource(R.drawable.ic_signal_cellular_0);
        }
    }

    /**
     * Used only below Android P. Failures while reading network state are reported to Crashlytics
     * when it is enabled, and the icons keep their last state.
     */
    private class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.d("app","Network connectivity change");
            if(intent.getExtras()!=null) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if(cm!=null) {
                    try {
                        setCorrectStatusByIntent(mContext, intent, cm);
                    }catch (Exception ex) {
                        if (BuildConfig.CRASHLYTICS_ACTIVE)
                            FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                }
            }
        }
    }

    /**
     * Converts level and scale to a percent; for example, level 45 on scale 100 gives 45. A
     * missing extra or a zero scale leaves -1, which shows the alert icon.
     */
    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

            int percent = -1;
            if (level >= 0 && scale > 0) {
                percent = (level * 100) / scale;
            }

            // Only USB and AC count as charging; any other plug value shows the level icon.
            int ctype = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            boolean usbCharge = ctype == BatteryManager.BATTERY_PLUGGED_USB;
            boolean acCharge = ctype == BatteryManager.BATTERY_PLUGGED_AC;
            if (usbCharge || acCharge) {
                statusBattery.setImageResource(R.drawable.ic_battery_charging);
            } else {
                setCorrectBaterryStatusByLevel(percent);
            }
        }
    }
}
