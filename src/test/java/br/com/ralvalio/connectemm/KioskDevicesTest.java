/*
 * Checks the kiosk's Wi-Fi and Bluetooth screens against Robolectric's shadow WifiManager and
 * BluetoothAdapter. The Wi-Fi test gets one network from an ADD_WIFI_CONFIGURATION command and one
 * saved straight into WifiManager, plus two scan results. It then drives the screen through a
 * broadcast, row clicks and the dialogs those clicks open. The Bluetooth test switches the
 * adapter's enabled state and sends the state-change broadcast so the screen redraws. shows idles
 * the main looper before it reads texts, row finds a list row by its shown SSID, and found builds
 * a fake scan result.
 */
package br.com.ralvalio.connectemm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.ralvalio.connectemm.view.activities.WifiManagerActivity;
import br.com.ralvalio.connectemm.view.activities.bluetooth.BluetoothManagerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Set;

/** The kiosk's Wi-Fi and Bluetooth screens show what the device reports and act on it. */
@RunWith(RobolectricTestRunner.class)
public class KioskDevicesTest {

    @Rule
    public BackendRule server = new BackendRule();

    private final DeviceSetup device = new DeviceSetup();

    /**
     * The check runs on the list's joined toString, so text may match part of any one entry, or
     * even text spanning two entries and the ", " between them.
     */
    private static boolean shows(Activity activity, String text) {
        DeviceSetup.idle();
        return AppStart.visibleTexts(activity.getWindow().getDecorView()).toString().contains(text);
    }

    /**
     * Only rows currently laid out as RecyclerView children are searched, so a network scrolled
     * out of view is reported as not listed.
     */
    private static View row(RecyclerView list, String ssid) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // The shown SSID must equal the given name exactly, with no surrounding quotes.
            if (((TextView) list.getChildAt(i).findViewById(R.id.tvSSID)).getText().toString().equals(ssid)) return list.getChildAt(i);
        }
        throw new AssertionError(ssid + " not listed");
    }

    /**
     * Both fake networks get the same level of -50 dBm, so signal strength does not tell them
     * apart.
     */
    private static ScanResult found(String ssid) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.level = -50;
        return result;
    }

    @Test
    public void wifiScreenListsSavedNetworksAndTurnsWifiOff() {
        device.provisionedDevice();
        // Corp comes from the backend with a password; tapping it later must offer "Conectar" but
        // not "Remover".
        PipelineTest.command(server, "ADD_WIFI_CONFIGURATION", "w1", "ssid", "Corp", "password", "segredo123", "networkSecurity", "WPA_WPA2");
        WifiManager wifi = device.app.getSystemService(WifiManager.class);
        WifiConfiguration home = new WifiConfiguration();
        // WifiConfiguration SSIDs are written in double quotes by Android convention; the
        // saved-networks view is later checked only with a contains on "Casa".
        home.SSID = "\"Casa\"";
        wifi.addNetwork(home);
        shadowOf(wifi).setScanResults(List.of(found("Corp"), found("Cafe")));

        WifiManagerActivity screen = Robolectric.buildActivity(WifiManagerActivity.class).setup().get();
        // EXTRA_RESULTS_UPDATED set to true marks the scan as fresh, so the screen reads the two
        // results set above.
        device.app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION).putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true));
        // The scan list is expected not to show "Rede salva" anywhere.
        assertFalse(shows(screen, "Rede salva"));
        RecyclerView list = screen.findViewById(R.id.rvWiFiItems);
        row(list, "Corp").performClick();
        DeviceSetup.idle();
        Dialog policy = ShadowDialog.getLatestDialog();
        List<String> offered = AppStart.visibleTexts(policy.getWindow().getDecorView());
        assertTrue(offered.contains("Conectar") && !offered.contains("Remover"));
        policy.dismiss();

        // Cafe has no configuration from the backend, so tapping it opens the password dialog.
        row(list, "Cafe").performClick();
        DeviceSetup.idle();
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.edit_text_password)).setText("errada");
        DeviceSetup.tap(password.findViewById(R.id.button_connect));
        DeviceSetup.idle();
        // After connect, the latest dialog is the one opened by the tap; it must be showing now
        // and must close by itself once the clock moves.
        Dialog connecting = ShadowDialog.getLatestDialog();
        assertTrue(connecting.isShowing());
        // idleFor moves the paused main looper's clock ten seconds ahead and runs the posts that
        // fall due in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(connecting.isShowing());

        // savedWiFi switches the list to saved networks, where "Casa", added straight to
        // WifiManager, must appear.
        screen.findViewById(R.id.savedWiFi).performClick();
        assertTrue(shows(screen, "Casa"));
        // Clicking the swWifi switch must leave the shadow WifiManager reporting Wi-Fi disabled.
        screen.findViewById(R.id.swWifi).performClick();
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void bluetoothScreenFollowsTheAdaptersState() {
        device.provisionedDevice();
        BluetoothAdapter adapter = device.app.getSystemService(BluetoothManager.class).getAdapter();
        // The adapter is switched off before the activity is built, so the first render must read
        // "Desligado".
        shadowOf(adapter).setEnabled(false);
        BluetoothManagerActivity screen = Robolectric.buildActivity(BluetoothManagerActivity.class).setup().get();
        assertTrue(shows(screen, "Desligado"));

        // Set.of rejects duplicate elements, so the two bonded devices are given different
        // addresses.
        shadowOf(adapter).setBondedDevices(Set.of(adapter.getRemoteDevice("00:11:22:33:44:55"), adapter.getRemoteDevice("00:11:22:33:44:66")));
        shadowOf(adapter).setEnabled(true);
        // The screen reacts to ACTION_STATE_CHANGED, so after switching the adapter on the test
        // sends it with STATE_ON.
        device.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertTrue(shows(screen, "Ligado"));
        // getChildCount counts laid-out rows, so both bonded devices must be drawn.
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.rvBluetoothDevices)).getChildCount());
    }
}
