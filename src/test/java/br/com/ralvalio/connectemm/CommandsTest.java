package br.com.ralvalio.connectemm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.UserManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import br.com.ralvalio.connectemm.repository.EmmRepository;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.Installation;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;

import androidx.fragment.app.DialogFragment;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import br.com.ralvalio.connectemm.view.activities.MainActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** The commands, a family a test, pushed to a provisioned device: their effect and feedback. */
@RunWith(RobolectricTestRunner.class)
public class CommandsTest {

    /**
     * The rule's backend is read for what the device sent, by endpoint name, and for the
     * registration of a device by installation id; its files folder serves the downloads the
     * device asks for.
     */
    @Rule
    public BackendRule server = new BackendRule();

    /**
     * JUnit builds a new test instance for each test, so this setup, the policy manager and the
     * admin below all belong to that test's application.
     */
    private final DeviceSetup device = new DeviceSetup();
    private final DevicePolicyManager dpm = device.app.getSystemService(DevicePolicyManager.class);
    /**
     * The app's admin receiver, which the provisioning walk makes device owner and active admin;
     * every policy query here passes it.
     */
    private final ComponentName admin = new ComponentName(device.app, ConnectEMMDeviceAdminReceiver.class);
    /**
     * Incremented before use, so the first three commands of a test get ids like
     * "ADD_RESTRICTION_CONFIGURATION-1", "SHARED-2" and "PERMISSION_POLICY-3", all unique within
     * the test.
     */
    private int uuids;
    /**
     * The launcher-opened main screen, kept so the location test can find the disclosure dialog in
     * its fragment manager.
     */
    private MainActivity main;

    @Before
    public void provision() {
        // The walk runs in this order: Android's provisioning, terms, PIN, user data, the Play
        // account, and finally the launcher.
        main = device.provisionedDevice();
    }

    /** Pushes a command and waits for its feedback; returns the feedback. */
    private String run(String command, String... keyValues) {
        // The key/value arguments go on as alternating pairs, and the command's name plus the
        // counter forms its id.
        return PipelineTest.command(server, command, command + "-" + (++uuids), keyValues);
    }

    @Test
    public void devicePolicies() {
        assertTrue(run("ADD_RESTRICTION_CONFIGURATION", "disallowCamera", "true", "disallowSafeBoot", "true", "disallowGps", "true").contains("ACKNOWLEDGED"));
        assertTrue(device.app.getSystemService(UserManager.class).hasUserRestriction(UserManager.DISALLOW_SAFE_BOOT));
        // The "disallowGps" key is checked through the location-settings restriction.
        assertTrue(device.app.getSystemService(UserManager.class).hasUserRestriction(UserManager.DISALLOW_CONFIG_LOCATION));
        run("SHARED", "copyPast", "false");
        // "copyPast" set to "false" turns the cross-profile copy-paste restriction on.
        assertTrue(device.app.getSystemService(UserManager.class).hasUserRestriction(UserManager.DISALLOW_CROSS_PROFILE_COPY_PASTE));
        run("PERMISSION_POLICY", "permissionPolicy", "1");
        // The command's value 1 is expected to map to the auto-grant policy.
        assertEquals(DevicePolicyManager.PERMISSION_POLICY_AUTO_GRANT, dpm.getPermissionPolicy(admin));
        // Besides "package", the permission's own name is the key and its grant state is the
        // value.
        run("APPLICATION_PERMISSION", "package", "com.example.app", "android.permission.CAMERA", "1");
        assertEquals(DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED, dpm.getPermissionGrantState(admin, "com.example.app", "android.permission.CAMERA"));
        run("ADD_SYSTEM_UPDATE_CONFIGURATION", "policy", "Automatic");
        assertNotNull(dpm.getSystemUpdatePolicy());
        run("REMOVE_SYSTEM_UPDATE_CONFIGURATION");
        assertNull(dpm.getSystemUpdatePolicy());
        run("UNINSTALL_BLOCKED", "packages", "com.example.app");
        assertTrue(dpm.isUninstallBlocked(admin, "com.example.app"));
        // The unblock command is the one tied to deleting the app, and it clears the earlier
        // block.
        run("UNINSTALL_UNBLOCKED_FOR_DELETE_APP", "packages", "com.example.app");
        assertFalse(dpm.isUninstallBlocked(admin, "com.example.app"));
    }

    @Test
    public void messagesAndRequestsNotifyTheUser() {
        NotificationManager notifications = device.app.getSystemService(NotificationManager.class);
        run("MESSAGE", "title", "Aviso", "message", "Reunião às 10h");
        assertEquals("Reunião às 10h", ConnectEMMUtil.getListMessage(device.app).get(0).getBody());
        // The count is taken here, so the next assertion holds however many notifications
        // provisioning or MESSAGE already posted.
        int shown = shadowOf(notifications).size();
        run("REQUIRED_FIELDS", "fields", "EMAIL, FIRST_NAME", "message", "Atualize seus dados");
        assertEquals(shown + 1, shadowOf(notifications).size());
        // The field list has spaces around the comma, which must still parse. The named fields
        // read "pendente", while the one no request named reads "não solicitado".
        run("SET_REQUIRED_FIELDS_CONTENT", "fields", "EMAIL , LAST_NAME");
        assertEquals(List.of("pendente", "não solicitado", "pendente"), List.of(SharedPreferencesUtil.getUserModel(device.app).getEmail(),
                SharedPreferencesUtil.getUserModel(device.app).getUsername(), SharedPreferencesUtil.getUserModel(device.app).getLastName()));
    }

    @Test
    public void wifiProfileIsAddedAndRemoved() {
        WifiManager wifi = device.app.getSystemService(WifiManager.class);
        run("ADD_WIFI_CONFIGURATION", "ssid", "Corp", "password", "segredo123", "networkSecurity", "WPA_WPA2");
        // WifiConfiguration stores SSIDs wrapped in double quotes, so the network is matched as
        // "\"Corp\"".
        assertTrue(wifi.getConfiguredNetworks().stream().anyMatch(c -> "\"Corp\"".equals(c.SSID)));
        run("REMOVE_WIFI_CONFIGURATION", "ssid", "Corp");
        assertTrue(wifi.getConfiguredNetworks().stream().noneMatch(c -> "\"Corp\"".equals(c.SSID)));
    }

    @Test
    public void kioskConfigurationIsStoredAndCleared() {
        run("ADD_KIOSK_CONFIGURATION", "applications", "app:com.example.app", "leaveCode", "4321");
        assertTrue(SharedPreferencesUtil.isPossibleEnableKioskMode(device.app));
        run("REMOVE_KIOSK_CONFIGURATION");
        assertFalse(SharedPreferencesUtil.isPossibleEnableKioskMode(device.app));
    }

    @Test
    public void reportsReachTheBackend() {
        // the battery state the system keeps as a sticky broadcast
        device.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // The SIM operator and ANDROID_ID are set so the inventory has values to report. The
        // ANDROID_ID is then looked for in the body.
        shadowOf(device.app.getSystemService(TelephonyManager.class)).setSimOperatorName("Operadora");
        Settings.Secure.putString(device.app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertTrue(run("INVENTORY").contains("ACKNOWLEDGED"));
        // The acknowledged feedback comes before the inventory upload, so the upload is polled
        // for.
        DeviceSetup.await(() -> !server.backend.received("inventory").isEmpty());
        assertTrue(server.backend.received("inventory").get(0).contains("\"androidId\":\"9774d56d682e549c\""));
        // Each report command is checked only by a request reaching its own endpoint.
        run("APPLICATION_VERSION", "packages", device.app.getPackageName());
        DeviceSetup.await(() -> !server.backend.received("installedapp").isEmpty());
        run("GET_LANGUAGE");
        DeviceSetup.await(() -> !server.backend.received("language").isEmpty());
    }

    @Test
    public void removalsUndoWhatTheAddsDid() {
        // Media content is stored under its key, and removal by the same key deletes it from the
        // repository.
        run("ADD_MEDIA_CONTENT", "mediaContentKey", "13", "mediaContentName", "manual.pdf", "mediaContentType", "pdf");
        assertNotNull(EmmRepository.getInstance(device.app).getMediaContentModelByKey("13"));
        run("REMOVE_MEDIA_CONTENT", "mediaContentKey", "13");
        assertNull(EmmRepository.getInstance(device.app).getMediaContentModelByKey("13"));

        // A fence list with one entry and an empty day list is still stored as non-empty JSON.
        run("ADD_TIME_FENCE", "timesFence", "[{\"applications\":[\"com.example.app\"],\"days\":[]}]");
        assertFalse(SharedPreferencesUtil.getJsonTimeFence(device.app).isEmpty());
        run("REMOVE_TIME_FENCE");
        assertTrue(SharedPreferencesUtil.getJsonTimeFence(device.app).isEmpty());

        // Removal comes first because the provisioning walk went through the Play account screen.
        // The account changes off the main thread, so its count is polled.
        run("REMOVE_ACCOUNT_GOOGLE_PLAY");
        DeviceSetup.await(() -> AccountManager.get(device.app).getAccountsByType("com.google.work").length == 0);
        assertFalse(SharedPreferencesUtil.isAccountLinkedGooglePlay(device.app));
        run("ADD_ACCOUNT_GOOGLE_PLAY");
        DeviceSetup.await(() -> AccountManager.get(device.app).getAccountsByType("com.google.work").length == 1);

        // The package is sent with an "app:" prefix, but the uninstall must reach the installer
        // under the bare package name.
        run("UNINSTALL_EXTERNAL_APP", "package", "app:com.example.app");
        assertNotNull(shadowOf(device.app.getPackageManager().getPackageInstaller()).getLastUninstalledStatusReceiver("com.example.app"));
    }

    @Test
    public void tokenAndInstanceCommandsHandOnTheirWork() throws Exception {
        run("SEND_REFRESH_TOKEN");
        // The token refresh is handed to a JobScheduler job whose service class name ends with
        // RefreshTokenJobScheduler.
        assertTrue(device.app.getSystemService(JobScheduler.class).getAllPendingJobs().stream()
                .anyMatch(job -> job.getService().getClassName().endsWith("RefreshTokenJobScheduler")));
        WorkManager work = WorkManager.getInstance(device.app);
        // No sync work exists before DISABLE_OK, which shows that the scheduling below comes from
        // this command.
        assertTrue(work.getWorkInfosForUniqueWork("SyncWorker").get().isEmpty());
        run("DISABLE_OK");
        // the main screen finishes the provisioning: the periodic workers are scheduled
        DeviceSetup.idle();
        for (String worker : List.of("SyncWorker", "FeedbackWorker", "InventoryWorker", "InstallationWorker",
                "BackendRetryWorker", "DataUsagesWorker", "CallHistoryWorker", "PackageMonitorWorker")) {
            // The worker's name is the assertion message, so a failure names the unique work that
            // was not enqueued.
            assertEquals(worker, WorkInfo.State.ENQUEUED, work.getWorkInfosForUniqueWork(worker).get().get(0).getState());
        }
    }

    @Test
    public void locationIsSentOnceTheUserAcceptsTheDisclosure() {
        LocationManager locations = device.app.getSystemService(LocationManager.class);
        // Location and the GPS provider are on, so only the unaccepted disclosure can stop the
        // first report.
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        run("GEOLOCATION");
        assertTrue(server.backend.received("location").isEmpty());
        // The first command shows the disclosure dialog under this tag instead of sending a
        // location.
        DialogFragment disclosure = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("locationDivulgation");
        disclosure.requireView().findViewById(R.id.button_location_ok).performClick();
        run("GEOLOCATION");
        // the GPS delivers a fix
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-23.55);
        fix.setLongitude(-46.63);
        fix.setAccuracy(5f);
        // The fix is simulated again on each poll, because the listener may register only after
        // the command returns.
        DeviceSetup.await(() -> {
            shadowOf(locations).simulateLocation(fix);
            return !server.backend.received("location").isEmpty();
        });
        assertTrue(server.backend.received("location").get(0).contains("-23.55"));
    }

    @Test
    public void passwordIsSetAndRemovedWithTheResetTokenFromRegistration() {
        // The backend keeps the reset token from registration, keyed by this device's installation
        // id.
        String token = server.backend.device(Installation.getInstallationId(device.app)).get("passwordToken");
        // Android activates the token at once on a device without a screen lock
        shadowOf(dpm).activateResetToken(admin);
        // the command reports the error itself, beside the feedback every command sends
        run("SET_PASSWORD", "passwordType", "DEVICE", "passwordValue", "1234");
        // Command feedback arrives asynchronously, so the error text is polled for among the
        // received feedbacks.
        DeviceSetup.await(() -> server.backend.received("commandfeedback").stream().anyMatch(f -> f.contains("without password token")));
        run("SET_PASSWORD", "passwordType", "DEVICE", "passwordToken", token, "passwordValue", "1234");
        assertEquals("1234", shadowOf(dpm).getLastSetPassword());
        // a command without the new password is refused, and the password stays
        run("SET_PASSWORD", "passwordType", "DEVICE", "passwordToken", token);
        DeviceSetup.await(() -> server.backend.received("commandfeedback").stream().anyMatch(f -> f.contains("without password value")));
        assertEquals("1234", shadowOf(dpm).getLastSetPassword());
        // UNLOCK accepts the lower-case type. It clears the password to "" and marks a password as
        // pending, and DISABLE_PASSWORD then clears that mark.
        run("UNLOCK", "passwordType", "device", "passwordToken", token);
        assertEquals("", shadowOf(dpm).getLastSetPassword());
        assertTrue(SharedPreferencesUtil.hasPasswordPending(device.app));
        run("DISABLE_PASSWORD", "passwordType", "DEVICE");
        assertFalse(SharedPreferencesUtil.hasPasswordPending(device.app));
    }

    @Test
    public void caCertificateIsInstalledFromTheBackendAndRemoved() throws Exception {
        byte[] certificate = getClass().getResourceAsStream("/ca-empresa.pem").readAllBytes();
        // The certificate is saved in the backend's files folder under its key, so the download
        // the command asks for fetches these bytes.
        java.nio.file.Files.write(server.files.resolve("ca-empresa"), certificate);
        run("ADD_CERTIFICATE", "certificateKey", "ca-empresa", "certificateName", "ca-empresa.crt", "certificateType", "CA");
        // The download is completed by hand, and the completion broadcast Android would send is
        // what leads the app to install the certificate.
        long id = device.completeDownload();
        device.app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        DeviceSetup.await(() -> dpm.hasCaCertInstalled(admin, certificate));
        run("REMOVE_CERTIFICATE", "certificateName", "ca-empresa.crt");
        assertFalse(dpm.hasCaCertInstalled(admin, certificate));
    }

    @Test
    public void hideHidesTheInstalledAppsAndShowsThemAgain() {
        // An installed package is faked so that HIDE has an app to hide. Hiding happens
        // asynchronously, hence the polling.
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.app";
        shadowOf(device.app.getPackageManager()).installPackage(app);
        run("HIDE", "hidden", "true");
        DeviceSetup.await(() -> dpm.isApplicationHidden(admin, "com.example.app"));
        run("HIDE", "hidden", "false");
        DeviceSetup.await(() -> !dpm.isApplicationHidden(admin, "com.example.app"));
    }

    @Test
    public void logsAreZippedAndUploaded() {
        run("SEND_LOGS");
        DeviceSetup.await(() -> !server.backend.received("upload").isEmpty());
        // The upload path must start with "upload/" and the installation id.
        assertTrue(server.backend.received("upload").get(0).startsWith("upload/" + Installation.getInstallationId(device.app)));
    }

    @Test
    public void brandingColoursTheToolbarsAndItsLogoStaysInItsFolder() {
        // A file name that climbs out of the folder must be refused, so nothing custom is stored.
        run("CUSTOM_APP", "color", "#336699", "image", "http://127.0.0.1:9/logo.png", "fileName", "../logo.png");
        assertFalse(SharedPreferencesUtil.hasAppCustom(device.app));
        run("CUSTOM_APP", "color", "#336699", "image", "http://127.0.0.1:9/logo.png", "fileName", "logo.png");
        // The colour is checked on a freshly opened main screen, whose toolbar background must be
        // a ColorDrawable of that colour.
        MainActivity branded = device.openFromLauncher();
        assertEquals(Color.parseColor("#336699"), ((ColorDrawable) branded.findViewById(R.id.toolbar).getBackground()).getColor());
    }
}
