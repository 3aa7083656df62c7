package br.com.ralvalio.connectemm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import br.com.ralvalio.connectemm.view.activities.WifiManagerActivity;
import br.com.ralvalio.connectemm.view.activities.bluetooth.BluetoothManagerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The kiosk's Wi-Fi and Bluetooth screens show what the device reports and act on it. */
@RunWith(RobolectricTestRunner.class)
public class KioskDevicesTest {

    @Rule
    public BackendRule server = new BackendRule();

    private final DeviceSetup device = new DeviceSetup();

    private static boolean shows(Activity activity, String text) {
        DeviceSetup.idle();
        return AppStart.visibleTexts(activity.getWindow().getDecorView()).toString().contains(text);
    }

    @Test
    public void wifiScreenListsSavedNetworksAndTurnsWifiOff() {
        device.provisionedDevice();
        WifiManager wifi = device.app.getSystemService(WifiManager.class);
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"Casa\"";
        wifi.addNetwork(home);

        WifiManagerActivity screen = Robolectric.buildActivity(WifiManagerActivity.class).setup().get();
        screen.findViewById(R.id.savedWiFi).performClick();
        assertTrue(shows(screen, "Casa"));
        screen.findViewById(R.id.swWifi).performClick();
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void bluetoothScreenFollowsTheAdaptersState() {
        device.provisionedDevice();
        BluetoothAdapter adapter = device.app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(false);
        BluetoothManagerActivity screen = Robolectric.buildActivity(BluetoothManagerActivity.class).setup().get();
        assertTrue(shows(screen, "Desligado"));

        shadowOf(adapter).setEnabled(true);
        device.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertTrue(shows(screen, "Ligado"));
    }
}
