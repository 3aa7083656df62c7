/*
 * Static wrappers over WifiManager, each getting the manager from the application context. Saving
 * adds a configuration whose networkId is -1 and updates any other, then saves and enables it. The
 * command variant keeps others enabled and records the SSID in a shared-preferences set, while
 * saveWifiConfiguration enables with others disabled. Removal by SSID removes the first configured
 * network whose SSID matches case-insensitively, then disconnects.
 */
package br.com.ralvalio.connectemm.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WifiConfigUtil {
    public static final String TAG = "#EMM WifiConfigUtil";

    public static final String KEY_SSID = "ssid";

    /**
     * Used for configurations arriving by command. A failed add or update returns before anything
     * is saved or recorded.
     */
    public static void saveCommandWifiConfiguration(Context context, WifiConfiguration wifiConfig) {
        WifiManager wifiManager =  (WifiManager) context. getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        //remember id
        int netId;

        // A networkId of -1 marks a configuration not yet known to WifiManager.
        if(wifiConfig.networkId == -1) {
            netId = wifiManager.addNetwork(wifiConfig);
        }else{
            netId = wifiManager.updateNetwork(wifiConfig);
        }
        // addNetwork and updateNetwork return -1 on failure.
        if(netId == -1){
            return;
        }
       Log.i(TAG, "save "+ wifiManager.saveConfiguration());
       // disableOthers is false here, so the other saved networks stay enabled.
       Log.i(TAG, "enable "+ wifiManager.enableNetwork(netId, false));


        // A null set from preferences is replaced by an empty one before the SSID is added and
        // written back.
        Set<String> wifiNetWorks = SharedPreferencesUtil.needWifiNetWorks(context);
        if(wifiNetWorks == null){
            wifiNetWorks = new HashSet<>();
        }
        wifiNetWorks.add(wifiConfig.SSID);
        SharedPreferencesUtil.setWifiNetWorks(context, wifiNetWorks);

    }

    public static void removeCommandWifiConfiguration(Context context, String ssid) {
        WifiManager wifiManager =  (WifiManager) context. getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        // getConfiguredNetworks can return null, for example without the needed permission.
        if(list == null){
            return;
        }

        for( WifiConfiguration i : list ) {
            // WifiManager usually reports SSIDs wrapped in double quotes, so the caller's ssid
            // should use that form, such as getQuotedString("Office").
            if(i.SSID != null && i.SSID.equalsIgnoreCase(ssid)) {
               Log.i(TAG, "remove  "+ wifiManager.removeNetwork(i.networkId));
               Log.i(TAG, "disconnect  "+ wifiManager.disconnect());
                // Only the first match is removed, and disconnect is called only when a match was
                // found.
                break;
            }
        }

    }

     public static void saveWifiConfiguration(Context context, WifiConfiguration wifiConfig) {
         Log.i(TAG, "saveWifiConfiguration");

         WifiManager wifiManager =  (WifiManager) context. getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        //remember id
        int netId;

         if(wifiConfig.networkId == -1) {
             netId = wifiManager.addNetwork(wifiConfig);
         }else{
             netId = wifiManager.updateNetwork(wifiConfig);
         }
        if(netId == -1){
            return;
        }
         Log.i(TAG, "save "+ wifiManager.saveConfiguration());
         // disableOthers is true, so this network becomes the only enabled one and the device
         // tries to join it.
         Log.i(TAG, "enable "+ wifiManager.enableNetwork(netId, true));

    }

    public static void removeWifiConfiguration(Context context, String ssid) {
        WifiManager wifiManager =  (WifiManager) context. getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        if(list == null){
            return;
        }

        for( WifiConfiguration i : list ) {
            if(i.SSID != null && i.SSID.equalsIgnoreCase(ssid)) {
                Log.i(TAG, "remove  "+ wifiManager.removeNetwork(i.networkId));
                Log.i(TAG, "disconnect  "+ wifiManager.disconnect());
                break;
            }
        }

    }

    /**
     * Enables the network with the others disabled, then calls disconnect immediately afterwards.
     */
    public static void enableWifiConfiguration(Context context, WifiConfiguration config) {
        WifiManager wifiManager =  (WifiManager) context. getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        Log.i(TAG, "remove  "+ wifiManager.enableNetwork(config.networkId, true));
        Log.i(TAG, "disconnect  "+ wifiManager.disconnect());
    }

    /**
     * Acts on config.networkId directly, without looking the network up by SSID.
     */
    public static void removeWifiConfiguration(Context context, WifiConfiguration config) {
        WifiManager wifiManager =  (WifiManager) context. getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        Log.i(TAG, "remove  "+ wifiManager.removeNetwork(config.networkId));
        Log.i(TAG, "disconnect  "+ wifiManager.disconnect());
    }

    public static WifiInfo getConnectedNetwork(Context context) {
        WifiManager wifiManager =  (WifiManager) context. getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo();
    }


    public static boolean verifyIfEnabled(Context context) {
        WifiManager wifiManager =  (WifiManager) context. getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    /**
     * startScan only reports whether the scan request was accepted. Results come later through
     * getScanResults.
     */
    public static boolean scanWiFi(Context context) {
        Log.i(TAG, "scanWiFi");
        WifiManager wifiManager =  (WifiManager) context. getApplicationContext().getSystemService(Context.WIFI_SERVICE);
       return wifiManager.startScan();
    }

    public static List<ScanResult> getScanResults(Context context) {
        WifiManager wifiManager =  (WifiManager) context. getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getScanResults();
    }


    public static void setWifiEnabled(Context context, boolean enabled) {
        WifiManager wifiManager =  (WifiManager) context. getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(enabled);
    }

    public static void registerWifiBroadcast() {
    }

    /**
     * Returns the manager's list as is, which may be null.
     */
    public static List<WifiConfiguration> getSavedWifiNetwork(Context context) {
        WifiManager wifiManager =  (WifiManager) context. getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
       return list;
    }

    /**
     * Adds no escaping, so a quote inside s is kept, and null becomes "\"null\"".
     */
    public static String getQuotedString(String s ) {
        return "\"" + s + "\"";
    }



}
