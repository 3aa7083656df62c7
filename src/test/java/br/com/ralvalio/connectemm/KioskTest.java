/*
 * Covers the kiosk's life cycle, entered through DeviceSetup.enterKiosk, which the first test
 * checks enables KioskModeActivity's component. The kiosk grid lists an installed launchable app
 * beside the settings entry. The kiosk is left through the last item of the settings screen once
 * the right code is typed, or by a LEAVE_KIOSK_MODE command. A backend command also sets the
 * background colour. Leaving is judged by MainActivity starting and the component going back to
 * COMPONENT_ENABLED_STATE_DEFAULT. After the command, the test also checks that the kiosk flag in
 * SharedPreferencesUtil is cleared and that a second rollouts report reaches the backend.
 */
package br.com.ralvalio.connectemm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;
import br.com.ralvalio.connectemm.view.activities.KioskModeActivity;
import br.com.ralvalio.connectemm.view.activities.MainActivity;
import br.com.ralvalio.connectemm.view.activities.SettingsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Entering the kiosk by command, its launcher, and leaving it from its settings with the code. */
@RunWith(RobolectricTestRunner.class)
public class KioskTest {

    @Rule
    public BackendRule server = new BackendRule();

    private final DeviceSetup device = new DeviceSetup();

    @Test
    public void kioskShowsTheAllowedAppsAndLeavesOnlyWithTheLeaveCode() {
        device.provisionedDevice();
        // An app shows in the kiosk grid only with a MAIN/LAUNCHER activity, so the shadow package
        // manager gets the package, the activity and its intent filter, each registered on its
        // own.
        PackageInfo allowed = new PackageInfo();
        allowed.packageName = "com.example.app";
        allowed.applicationInfo = new ApplicationInfo();
        allowed.applicationInfo.packageName = "com.example.app";
        // The grid is expected to show this application name, "Exemplo".
        allowed.applicationInfo.name = "Exemplo";
        shadowOf(device.app.getPackageManager()).installPackage(allowed);
        ComponentName launcher = new ComponentName("com.example.app", "com.example.app.Main");
        shadowOf(device.app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(device.app.getPackageManager()).addIntentFilterForActivity(launcher, main);
        // enterKiosk takes the backend rule, so the kiosk is entered through the server.
        KioskModeActivity kiosk = device.enterKiosk(server);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, device.app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(device.app, KioskModeActivity.class)));
        // The grid must show both the settings entry and the allowed app.
        assertTrue(AppStart.visibleTexts(kiosk.getWindow().getDecorView()).containsAll(List.of("Configurações", "Exemplo")));

        // Grid item 0 is the settings entry, which opens SettingsActivity.
        shadowOf((GridView) kiosk.findViewById(R.id.gridview)).performItemClick(0);
        SettingsActivity settings = device.next(SettingsActivity.class);
        RecyclerView items = settings.findViewById(R.id.rvConfig);
        // The leave option is taken as the last row of the settings list, so a row added after it
        // would change what this click opens.
        items.getChildAt(items.getChildCount() - 1).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text_password)).setText("1111");
        dialog.findViewById(R.id.button_ok).performClick();
        // A wrong code shows the toast and, once posted work has run, must have started no
        // activity.
        assertEquals("Senha incorreta", ShadowToast.getTextOfLatestToast());
        DeviceSetup.idle();
        assertNull(shadowOf(device.app).getNextStartedActivity());

        items.getChildAt(items.getChildCount() - 1).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text_password)).setText("4321");
        DeviceSetup.tap(dialog.findViewById(R.id.button_ok));
        // The right code starts MainActivity and puts the kiosk component back to its default
        // state.
        device.next(MainActivity.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, device.app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(device.app, KioskModeActivity.class)));
    }

    @Test
    public void kioskTakesTheBackgroundColourTheBackendChose() {
        device.provisionedDevice();
        KioskModeActivity kiosk = device.enterKiosk(server);
        // The colour arrives after the kiosk is already showing, so the open screen must repaint.
        PipelineTest.command(server, "CUSTOM_KIOSK_CONFIGURATION", "k3", "hashColor", "#336699");
        DeviceSetup.idle();
        // The background must be a ColorDrawable for the cast, and its colour must equal the
        // parsed hash colour.
        assertEquals(Color.parseColor("#336699"), ((ColorDrawable) kiosk.findViewById(R.id.layout_custom_color).getBackground()).getColor());
    }

    @Test
    public void theBackendTakesTheDeviceOutOfTheKiosk() {
        device.provisionedDevice();
        device.enterKiosk(server);
        // entering and leaving are each logged at the backend
        DeviceSetup.await(() -> server.backend.received("rollouts").size() == 1);
        PipelineTest.command(server, "LEAVE_KIOSK_MODE", "k4");
        device.next(MainActivity.class);
        DeviceSetup.await(() -> server.backend.received("rollouts").size() == 2);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, device.app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(device.app, KioskModeActivity.class)));
        // Leaving by command must also clear the kiosk flag in shared preferences.
        assertFalse(SharedPreferencesUtil.isOnKiosk(device.app));
    }
}
