/*
 * Shows the device's Wi-Fi state and lets the user scan for, connect to, enable and remove
 * networks, marking those in a stored policy set. onCreate wires the views, builds an empty list
 * and starts a scan. Two receivers, registered from onStart to onStop, send scan results through
 * parseScanResult and connection changes to setupCurrentNetwork. The list has two modes, scan
 * results or saved configurations, switched by the two buttons, and every rebuild goes through
 * setupRecyclerView, which replaces mAdapter. A connection attempt shares the
 * isConnectedSuccessful flag: setupCurrentNetwork sets it when the supplicant reports COMPLETED,
 * and a 10-second timer in connectWiFi reads and resets it.
 */
package br.com.ralvalio.connectemm.view.activities;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.ralvalio.connectemm.ConnectEMMDeviceAdminReceiver;
import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.DialogUtil;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;
import br.com.ralvalio.connectemm.util.WifiConfigUtil;
import br.com.ralvalio.connectemm.view.adapters.WifiItemsAdapter;
import br.com.ralvalio.connectemm.view.adapters.WifiItemsAdapter.ItemType;
import br.com.ralvalio.connectemm.view.adapters.WifiItemsAdapter.WifiItem;
import br.com.ralvalio.connectemm.view.base.BaseAppCompatActivity;
import br.com.ralvalio.connectemm.view.dialog.LoadingDialog;
import br.com.ralvalio.connectemm.view.dialog.SettingsMessageDialog;
import br.com.ralvalio.connectemm.view.dialog.WifiPasswordDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class WifiManagerActivity extends BaseAppCompatActivity {

    private static final String TAG = "#EMM WifiManager";

    TextView tvSSID;
    ImageView ivSignal;
    ImageView ivPolicy;
    ImageView ivDelete;
    TextView wifiStatus;

    Switch swWifi;

    Button savedWifi;
    Button avaliableWiFi;

    /**
     * Assigned when the password dialog is confirmed, just before connectWiFi runs.
     */
    private String ssidToConect;

    List<ScanResult> scanResults;
    List<WifiConfiguration> wifiConfigurationResults;

    SwipeRefreshLayout swipeWiFiItems;

    LoadingDialog loadingDialog;

    WifiItemsAdapter mAdapter;

    /**
     * Set only by setupCurrentNetwork on COMPLETED; the timeout in connectWiFi reads it to decide
     * success or failure and then clears it for the next attempt.
     */
    boolean isConnectedSuccessful;

    private Context mContext;

    /**
     * SSIDs kept in their quoted form, as they appear in WifiConfiguration.SSID; loaded once in
     * onCreate and read by isPolicySSID.
     */
    Set<String> listSSIDByPolicy;

    /**
     * Runs on each scan-results broadcast and always stops the refresh spinner first. Before API
     * 23 the updated-results extra is not read, so success stays false and the failure branch
     * runs.
     */
    BroadcastReceiver wifiScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            Log.i(TAG, "onReceive: " + intent.toString());
            swipeWiFiItems.setRefreshing(false);
            boolean success = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                success = intent.getBooleanExtra(android.net.wifi.WifiManager.EXTRA_RESULTS_UPDATED, false);
            }

            if (success) {
                scanSuccess();
            } else {
                Log.d(TAG, "Scan failed");
                mAdapter.udpateWifiConected(ConnectEMMUtil.EMPTY_STRING);
                scanFailure();
            }
        }
    };

    BroadcastReceiver wifiConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "wifiConnectionReceiver onReceive: " + intent.toString());
            setupCurrentNetwork();
        }
    };

    /**
     * Sends a tapped row to the dialog for its type: connect-or-remove for a saved network in
     * range, password entry for an unsaved one, remove for saved only, and connect for a policy
     * network.
     */
    WifiItemsAdapter.OnClickHandler onClickHandler = new WifiItemsAdapter.OnClickHandler() {
        @Override
        public void onClick(int position, WifiItem wifiItem) {
            Log.i(TAG, "onClick: " + wifiItem.getItemType());
            switch (wifiItem.getItemType()) {
                case SCAN_AND_SAVED:
                    openDialogConnectOrRemove(wifiItem);
                    break;
                case SCAN:
                    openDialogConnect(wifiItem);
                    break;
                case SAVED:
                    openDialogRemove(wifiItem);
                    break;
                case SAVED_BY_POLICY:
                    openDialogConnectPolicy(wifiItem);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_manager);
        setDefaultStatusBarColor();
        // The order below matters: loadingDialog and mAdapter must exist before
        // setupCurrentNetwork runs, because its COMPLETED branch dismisses the dialog and every
        // branch calls mAdapter.
        mContext = this;

        loadingDialog = DialogUtil.getLoading(getString(R.string.wifi_connecting));

        grantPermission();

        // Loaded before any list is built so that parseScanResult and parseWifiConfiguration can
        // tag policy networks.
        listSSIDByPolicy = SharedPreferencesUtil.needWifiNetWorks(getApplicationContext());

        tvSSID = findViewById(R.id.tvSSID);
        ivSignal = findViewById(R.id.ivSignal);
        ivPolicy = findViewById(R.id.ivPolicy);
        ivDelete = findViewById(R.id.ivDelete);
        wifiStatus = findViewById(R.id.wifiStatus);
        swipeWiFiItems = findViewById(R.id.swipeWiFiItems);
        swWifi = findViewById(R.id.swWifi);
        savedWifi = findViewById(R.id.savedWiFi);
        avaliableWiFi = findViewById(R.id.avaliableWiFi);

        setupRecyclerView(new ArrayList<WifiItem>());
        setupCurrentNetwork();

        boolean enabled = WifiConfigUtil.verifyIfEnabled(getApplicationContext());
        swWifi.setChecked(enabled);
        // The list starts in scan mode, so the scan button is disabled and the saved button
        // enabled; each button disables itself and enables the other when pressed.
        avaliableWiFi.setEnabled(false);

        if (enabled) {
            swipeWiFiItems.setRefreshing(true);
            scanWiFi();
        }

        swipeWiFiItems.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshNetworks();
            }
        });

        avaliableWiFi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshNetworks();
            }
        });

        savedWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                avaliableWiFi.setEnabled(true);
                savedWifi.setEnabled(false);
                wifiConfigurationResults = WifiConfigUtil.getSavedWifiNetwork(getApplicationContext());
                // On a null result the buttons stay switched but the list keeps its old contents.
                if (wifiConfigurationResults == null) return;
                setupRecyclerView(parseWifiConfiguration(wifiConfigurationResults));
            }
        });

        swWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setWifiEnabled(isChecked);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Receivers live only while the activity is started; onStop unregisters both, so the two
        // methods must stay paired.
        registerBroadcasts();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterBroadcasts();
    }

    void registerBroadcasts() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(android.net.wifi.WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        registerReceiver(wifiScanReceiver, filter);

        IntentFilter filter2 = new IntentFilter();
        filter2.addAction(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(wifiConnectionReceiver, filter2);
    }

    void unregisterBroadcasts() {
        unregisterReceiver(wifiScanReceiver);
        unregisterReceiver(wifiConnectionReceiver);
    }

    /**
     * On API 23 and up, asks DevicePolicyManager to grant fine location to this package, which
     * Wi-Fi scan results need. The call succeeds only when this app's admin component is a device
     * or profile owner. The result is only logged.
     */
    private void grantPermission() {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getApplicationContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName componentName = ConnectEMMDeviceAdminReceiver.getComponentName(getApplicationContext());

        boolean success = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (devicePolicyManager != null) {
                success = devicePolicyManager.setPermissionGrantState(componentName, getPackageName(),
                        "android.permission.ACCESS_FINE_LOCATION",
                        DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
            }
            Log.i(TAG, "success :" + success);
        }
    }

    /**
     * Saves a WPA-PSK configuration, triggers a scan and shows the loading dialog; after 10000 ms
     * it judges the attempt by isConnectedSuccessful, which the connection receiver may have set
     * in the meantime.
     */
    private void connectWiFi(final String ssid, final String password) {
        isConnectedSuccessful = false;
        mAdapter.udpateWifiConected(ssid);
        Log.i(TAG, "connectWiFi");
        mAdapter.setLoadingWifi(true);
        loadingDialog.show(getSupportFragmentManager(), "loading");

        final WifiConfiguration wifiConfiguration = new WifiConfiguration();
        // WifiConfiguration wants SSID and key in double quotes: ssid MyNet becomes "MyNet" with
        // the quotes included.
        wifiConfiguration.SSID = "\"" + ssid + "\"";
        wifiConfiguration.preSharedKey = "\"" + password + "\"";

        WifiConfigUtil.saveWifiConfiguration(getApplicationContext(), wifiConfiguration);
        WifiConfigUtil.scanWiFi(getApplicationContext());

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog.getDialog() != null && loadingDialog.getDialog().isShowing()) {
                    loadingDialog.dismissAllowingStateLoss();
                }

                if (!isConnectedSuccessful) {
                    Log.i(TAG, "run: !isConnectedSuccessful");
                    // On timeout without COMPLETED, the header shows the failure text and the SSID
                    // is added to the stored set of networks with a wrong password.
                    tvSSID.setText(getString(R.string.wifi_connect_failed, ssid));
                    ivSignal.setVisibility(View.GONE);
                    ivPolicy.setVisibility(View.GONE);
                    ivDelete.setVisibility(View.GONE);

                    Set<String> setWifiPwdIncorrect = SharedPreferencesUtil.getSetWifiWithPasswordIncorrect(mContext);
                    setWifiPwdIncorrect.add(ssid);
                    SharedPreferencesUtil.setWifiWithPasswordIncorrect(mContext, setWifiPwdIncorrect);
                    mAdapter.udpateWifiConected(ConnectEMMUtil.EMPTY_STRING);
                } else {
                    // On success the SSID leaves that set, so a later good password clears an
                    // earlier failure mark.
                    Set<String> setWifiPwdIncorrect = SharedPreferencesUtil.getSetWifiWithPasswordIncorrect(mContext);
                    setWifiPwdIncorrect.remove(ssid);
                    Log.i(TAG, "remove: " + setWifiPwdIncorrect.toString());
                    SharedPreferencesUtil.setWifiWithPasswordIncorrect(mContext, setWifiPwdIncorrect);
                }

                // Ends the attempt: the row loading state is cleared and the flag reset whichever
                // branch ran.
                mAdapter.setLoadingWifi(false);
                mAdapter.notifyDataSetChanged();
                isConnectedSuccessful = false;
            }
        }, 10000);
    }

    /**
     * Enables a saved or policy configuration, then switches the list to saved networks and
     * refreshes the header. A null configuration does nothing.
     */
    private void enableWiFi(WifiConfiguration wifiConfiguration) {
        if (wifiConfiguration == null) return;
        WifiConfigUtil.enableWifiConfiguration(getApplicationContext(), wifiConfiguration);
        wifiConfigurationResults = WifiConfigUtil.getSavedWifiNetwork(getApplicationContext());
        if (wifiConfigurationResults == null) return;
        setupRecyclerView(parseWifiConfiguration(wifiConfigurationResults));
        setupCurrentNetwork();
    }

    /**
     * Removes the configuration and redraws the saved list; if reading the saved networks gives
     * null, the list keeps its old rows.
     */
    private void removeWiFi(WifiConfiguration wifiConfiguration) {
        WifiConfigUtil.removeWifiConfiguration(getApplicationContext(), wifiConfiguration);
        wifiConfigurationResults = WifiConfigUtil.getSavedWifiNetwork(getApplicationContext());
        if (wifiConfigurationResults == null) return;
        setupRecyclerView(parseWifiConfiguration(wifiConfigurationResults));
    }

    /**
     * If the scan cannot start, the list is rebuilt from whatever results are already cached, and
     * the spinner is stopped 10 seconds later because no results broadcast will arrive.
     */
    private void scanWiFi() {
        setupCurrentNetwork();
        boolean wasScanStarted = WifiConfigUtil.scanWiFi(getApplicationContext());
        if (!wasScanStarted) {
            scanFailure();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeWiFiItems.setRefreshing(false);
                }
            }, 10000);
        }
    }

    private void setWifiEnabled(boolean enabled) {
        WifiConfigUtil.setWifiEnabled(getApplicationContext(), enabled);
        setupCurrentNetwork();
        if (enabled) {
            scanWiFi();
            // Right after enabling, no connection is reported yet, so the status starts as
            // disconnected until the connection receiver updates it.
            wifiStatus.setText(getString(R.string.wifi_status_disconnected));
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * scanSuccess and scanFailure both rebuild the list from the current scan results.
     */
    private void scanSuccess() {
        scanResults = WifiConfigUtil.getScanResults(getApplicationContext());
        setupRecyclerView(parseScanResult(scanResults));
    }

    private void scanFailure() {
        scanResults = WifiConfigUtil.getScanResults(getApplicationContext());
        setupRecyclerView(parseScanResult(scanResults));
    }

    /**
     * Builds one row per named network in the scan. A null list gives an empty list, and hidden
     * networks with an empty SSID are skipped.
     */
    private List<WifiItem> parseScanResult(List<ScanResult> scanResults) {
        if (scanResults == null) {
            return new ArrayList<>();
        }

        wifiConfigurationResults = WifiConfigUtil.getSavedWifiNetwork(getApplicationContext());

        List<WifiItem> items = new ArrayList<>();
        for (ScanResult res : scanResults) {
            if (res.SSID == null || res.SSID.isEmpty()) {
                continue;
            }

            // Buckets the dBm reading into levels 0 to 4; for example, a strong -45 dBm lands in
            // the top level 4.
            int rssi = android.net.wifi.WifiManager.calculateSignalLevel(res.level, 5);
            ItemType itemType = ItemType.SCAN;

            WifiConfiguration matchingConfiguration = containsSSID(wifiConfigurationResults, res.SSID);
            if (matchingConfiguration != null) {
                itemType = ItemType.SCAN_AND_SAVED;
            }

            // Policy wins over saved. The scan SSID is unquoted, so it is quoted first to match
            // the stored form: Office is checked as "Office".
            if (isPolicySSID(WifiConfigUtil.getQuotedString(res.SSID))) {
                itemType = ItemType.SAVED_BY_POLICY;
            }

            WifiItem wifiItem = new WifiItem(res.SSID, rssi, itemType, matchingConfiguration);
            items.add(wifiItem);
        }

        return items;
    }

    /**
     * Returns the first saved configuration whose SSID, with every double quote stripped, equals
     * the unquoted scan SSID; null lists, a null SSID or no match give null.
     */
    private WifiConfiguration containsSSID(List<WifiConfiguration> configs, String ssidStr) {
        if (configs == null || ssidStr == null) {
            return null;
        }

        for (WifiConfiguration config : configs) {
            String ssid = config.SSID;
            String ssidReplaced = ssid.replace("\"", "");
            if (ssidStr.equals(ssidReplaced)) {
                return config;
            }
        }

        return null;
    }

    /**
     * Builds rows for saved networks with signal 0, because saved configurations carry no reading.
     */
    private List<WifiItem> parseWifiConfiguration(List<WifiConfiguration> configs) {
        List<WifiItem> items = new ArrayList<>();

        for (WifiConfiguration config : configs) {
            String ssid = config.SSID;
            // Drops the first and last character, the surrounding quotes: "Home" becomes Home. An
            // SSID shorter than two characters would throw here.
            String ssidReplaced = ssid.substring(1, ssid.length() - 1);

            // The match uses the quoted form, the same form stored in listSSIDByPolicy.
            if (isPolicySSID(config.SSID)) {
                WifiItem wifiItem = new WifiItem(ssidReplaced, 0, ItemType.SAVED_BY_POLICY, config);
                items.add(wifiItem);
                continue;
            }

            WifiItem wifiItem = new WifiItem(ssidReplaced, 0, ItemType.SAVED, config);
            items.add(wifiItem);
        }

        return items;
    }

    /**
     * Exact, case-sensitive match against the policy set; a null set means no network is a policy
     * network. ssid must not be null.
     */
    private boolean isPolicySSID(String ssid) {
        if (listSSIDByPolicy != null) {
            for (String ssidByPolicy : listSSIDByPolicy) {
                if (ssid.equals(ssidByPolicy)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Puts the list back in scan mode and starts a new scan; the list is replaced when the results
     * broadcast arrives.
     */
    private void refreshNetworks() {
        avaliableWiFi.setEnabled(false);
        savedWifi.setEnabled(true);
        scanWiFi();
    }

    private void openDialogConnect(final WifiItem wifiItem) {
        DialogUtil.getWifiPassword(wifiItem.getSsid(), new WifiPasswordDialog.OnOKHandler() {
            @Override
            public void onOK(String ssid, String password) {
                ssidToConect = ssid;
                connectWiFi(ssid, password);
            }
        }).show(getSupportFragmentManager(), "wifi");
    }

    /**
     * Policy networks are already configured, so confirming only enables the stored configuration
     * and asks for no password.
     */
    private void openDialogConnectPolicy(final WifiItem wifiItem) {
        DialogUtil.getSettingsMessage(
                wifiItem.getSsid(),
                getString(R.string.connect_confirm_message),
                getString(R.string.wifi_connect),
                getString(R.string.cancel),
                new SettingsMessageDialog.DialogButtonHandler() {
                    @Override
                    public void onConfirm() {
                        enableWiFi(wifiItem.getWifiConfiguration());
                    }

                    @Override
                    public void onNegate() {

                    }
                }
        ).show(getSupportFragmentManager(), "connectPolicy");
    }

    private void openDialogConnectOrRemove(final WifiItem wifiItem) {
        DialogUtil.getSettingsMessage(
                wifiItem.getSsid(),
                getString(R.string.connect_or_remove_confirm_message),
                getString(R.string.wifi_connect),
                getString(R.string.wifi_remove),
                new SettingsMessageDialog.DialogButtonHandler() {
                    @Override
                    public void onConfirm() {
                        enableWiFi(wifiItem.getWifiConfiguration());
                    }

                    @Override
                    public void onNegate() {
                        removeWiFi(wifiItem.getWifiConfiguration());
                    }
                }
        ).show(getSupportFragmentManager(), "connectOrRemove");
    }

    private void openDialogRemove(final WifiItem wifiItem) {
        DialogUtil.getSettingsMessage(
                getString(R.string.remove_confirm),
                getString(R.string.remove_confirm_message, wifiItem.getSsid()),
                getString(R.string.yes),
                getString(R.string.no),
                new SettingsMessageDialog.DialogButtonHandler() {
                    @Override
                    public void onConfirm() {
                        removeWiFi(wifiItem.getWifiConfiguration());
                    }

                    @Override
                    public void onNegate() {

                    }
                }
        ).show(getSupportFragmentManager(), "removeWifi");
    }

    /**
     * Updates the header and status from the supplicant state when Wi-Fi is on, and shows the off
     * state otherwise. States with no case, such as ASSOCIATING, leave the screen as it was.
     */
    private void setupCurrentNetwork() {
        Log.i(TAG, "setupCurrentNetwork: ");
        if (WifiConfigUtil.verifyIfEnabled(getApplicationContext())) {
            WifiInfo wifiInfo = WifiConfigUtil.getConnectedNetwork(getApplicationContext());
            SupplicantState supplicantState = wifiInfo.getSupplicantState();
            Drawable wifiSignalDrawable;
            String ssid;
            Log.d(TAG, "setupCurrentNetwork " + supplicantState.toString());
            switch (supplicantState) {
                case COMPLETED:
                    // This is the only place the flag is set true; the connectWiFi timeout depends
                    // on it.
                    isConnectedSuccessful = true;
                    if (loadingDialog.getDialog() != null && loadingDialog.getDialog().isShowing())
                        loadingDialog.dismiss();
                    wifiStatus.setText(getString(R.string.wifi_status_connected));
                    mAdapter.notifyDataSetChanged();

                    // Uses the same five-level scale as the scan rows, so the header icon matches
                    // the list icons.
                    int level = android.net.wifi.WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
                    wifiSignalDrawable = WifiItemsAdapter.getSignalDrawable(getApplicationContext(), level);
                    ssid = wifiInfo.getSSID();
                    int ssidLength = ssid.length();
                    // getSSID returns the name in quotes, so the first and last characters are
                    // removed before display and before the adapter compares it with row SSIDs.
                    ssid = ssid.substring(1, ssidLength - 1);

                    tvSSID.setText(ssid);
                    ivSignal.setImageDrawable(wifiSignalDrawable);
                    ivSignal.setVisibility(View.VISIBLE);
                    ivPolicy.setVisibility(View.GONE);
                    ivDelete.setVisibility(View.GONE);
                    mAdapter.udpateWifiConected(ssid);
                    break;
                case AUTHENTICATING:
                    wifiStatus.setText(getString(R.string.wifi_status_authenticating));
                    tvSSID.setText(getString(R.string.wifi_not_connected_message));
                    ivSignal.setVisibility(View.GONE);
                    ivPolicy.setVisibility(View.GONE);
                    ivDelete.setVisibility(View.GONE);
                    mAdapter.udpateWifiConected(ConnectEMMUtil.EMPTY_STRING);
                    break;
                // While scanning, only the status text changes; the header keeps the last network
                // shown.
                case SCANNING:
                    wifiStatus.setText(getString(R.string.wifi_status_scanning));
                    mAdapter.udpateWifiConected(ConnectEMMUtil.EMPTY_STRING);
                    break;
                case DISCONNECTED:
                    wifiStatus.setText(getString(R.string.wifi_status_disconnected));
                    tvSSID.setText(getString(R.string.wifi_not_connected_message));
                    ivSignal.setVisibility(View.GONE);
                    ivPolicy.setVisibility(View.GONE);
                    ivDelete.setVisibility(View.GONE);
                    mAdapter.udpateWifiConected(ConnectEMMUtil.EMPTY_STRING);
                    break;
                default:
                    break;
            }
        } else {
            wifiStatus.setText(getString(R.string.wifi_status_off));
            tvSSID.setText(getString(R.string.wifi_not_connected_message));
            ivSignal.setVisibility(View.GONE);
            ivPolicy.setVisibility(View.GONE);
            ivDelete.setVisibility(View.GONE);
            mAdapter.udpateWifiConected(ConnectEMMUtil.EMPTY_STRING);
        }

    }

    /**
     * Rebuilds the list with a new adapter each time, so mAdapter always points at the adapter on
     * screen. State set earlier through the old instance, such as the connected SSID or the
     * loading flag, is not passed on.
     */
    private void setupRecyclerView(List<WifiItem> items) {
        RecyclerView rvWiFiItems = findViewById(R.id.rvWiFiItems);
        rvWiFiItems.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        rvWiFiItems.setLayoutManager(layoutManager);
        mAdapter = new WifiItemsAdapter(items, onClickHandler);
        rvWiFiItems.setAdapter(mAdapter);
    }

    /**
     * On API 23 and up the status bar is drawn transparent, and the light-status-bar flag switches
     * its icons and text to dark so they remain visible on a light background.
     */
    private void setDefaultStatusBarColor() {
        if (Build.VERSION.SDK_INT >= 23) {
            int defaultAccent = getColor(android.R.color.transparent);

            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(defaultAccent);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); // black text
        }
    }

}
