package br.com.ralvalio.connectemm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.BatteryManager;

import androidx.work.ListenableWorker;
import androidx.work.testing.TestListenableWorkerBuilder;

import br.com.ralvalio.connectemm.data.jobs.BackendRetryWorker;
import br.com.ralvalio.connectemm.data.jobs.CallHistoryWorker;
import br.com.ralvalio.connectemm.data.jobs.DataUsagesWorker;
import br.com.ralvalio.connectemm.data.jobs.FeedbackWorker;
import br.com.ralvalio.connectemm.data.jobs.InstallationWorker;
import br.com.ralvalio.connectemm.data.jobs.LocationWorker;
import br.com.ralvalio.connectemm.data.jobs.PackageMonitorWorker;
import br.com.ralvalio.connectemm.data.jobs.RefreshTokenJobScheduler;
import br.com.ralvalio.connectemm.data.jobs.SyncWorker;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandFindBYSound;
import br.com.ralvalio.connectemm.model.EnvironmentConfig;
import br.com.ralvalio.connectemm.model.roomModels.AppModelPrivate;
import br.com.ralvalio.connectemm.receiver.AlarmBroadcastReceiver;
import br.com.ralvalio.connectemm.receiver.BootReceiver;
import br.com.ralvalio.connectemm.receiver.NotificationReceiver;
import br.com.ralvalio.connectemm.receiver.PackageMonitorReceiver;
import br.com.ralvalio.connectemm.receiver.WifiReceiver;
import br.com.ralvalio.connectemm.repository.EmmRepository;
import br.com.ralvalio.connectemm.service.ConnectEMMMessagingService;
import br.com.ralvalio.connectemm.util.DownloadUtil;
import br.com.ralvalio.connectemm.util.Installation;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;
import br.com.ralvalio.connectemm.view.activities.UserAdditionalInfoActivity;
import br.com.ralvalio.connectemm.view.activities.UserInfoActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import server.ConnectEMMBackend;

/** Workers run by WorkManager, receivers reached by the broadcasts Android sends, and the corporate store they serve. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    @Rule
    public BackendRule server = new BackendRule();

    private final DeviceSetup device = new DeviceSetup();
    private String installationId;

    @Before
    public void provision() {
        device.provisionedDevice();
        installationId = Installation.getInstallationId(device.app);
    }

    private <W extends ListenableWorker> ListenableWorker.Result work(Class<W> worker) throws Exception {
        return TestListenableWorkerBuilder.from(device.app, worker).build().startWork().get();
    }

    /** Points the app at a port where nothing answers, runs the action, and points it back. */
    private void whileBackendUnreachable(Runnable action) {
        EnvironmentConfig reachable = SharedPreferencesUtil.getEnvironmentConfig(device.app);
        SharedPreferencesUtil.setEnvironmentConfig(device.app, new EnvironmentConfig("1",
                "http://127.0.0.1:9" + ConnectEMMBackend.AUTH, "http://127.0.0.1:9" + ConnectEMMBackend.API, "ABC1234"));
        action.run();
        SharedPreferencesUtil.setEnvironmentConfig(device.app, reachable);
    }

    @Test
    public void syncWorkerRunsQueuedCommands() throws Exception {
        server.backend.queueCommand(installationId, "{\"command\":\"LOCK\",\"command_uuid\":\"w1\"}", false);
        assertEquals(ListenableWorker.Result.success(), work(SyncWorker.class));
        DeviceSetup.await(() -> server.backend.received("commandfeedback").stream().anyMatch(f -> f.contains("\"w1\"")));
    }

    @Test
    public void feedbackAndRetryWorkersResendWhatFailedToGoOut() throws Exception {
        device.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(device.app.getSystemService(android.telephony.TelephonyManager.class)).setSimOperatorName("Operadora");
        whileBackendUnreachable(() -> {
            PipelineTest.push(java.util.Map.of("command", "INVENTORY", "command_uuid", "r1"));
            DeviceSetup.await(() -> !EmmRepository.getInstance(device.app).getAllRetries().isEmpty());
        });
        assertEquals(8, EmmRepository.getInstance(device.app).getAllRetries().get(0).getType());

        work(BackendRetryWorker.class);
        DeviceSetup.await(() -> !server.backend.received("inventory").isEmpty());
        assertTrue(EmmRepository.getInstance(device.app).getAllRetries().isEmpty());

        work(FeedbackWorker.class);
        DeviceSetup.await(() -> server.backend.received("commandfeedback").stream().anyMatch(f -> f.contains("\"r1\"")));
    }

    @Test
    public void bootSyncsAndPackagesAddedOrRemovedAreReported() {
        // the boot sync runs once 8 hours or more have passed since the last sync
        SharedPreferencesUtil.setLastTimeSync(device.app, System.currentTimeMillis() - 9 * 3600_000L);
        server.backend.queueCommand(installationId, "{\"command\":\"LOCK\",\"command_uuid\":\"b1\"}", false);
        new BootReceiver().onReceive(device.app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        DeviceSetup.await(() -> server.backend.received("commandfeedback").stream().anyMatch(f -> f.contains("\"b1\"")));

        installOnDevice("com.example.novo");
        new PackageMonitorReceiver().onReceive(device.app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.novo")));
        DeviceSetup.await(() -> server.backend.received("newapplication").stream().anyMatch(b -> b.contains("com.example.novo")));

        shadowOf(device.app.getPackageManager()).deletePackage("com.example.novo");
        new PackageMonitorReceiver().onReceive(device.app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.novo")));
        DeviceSetup.await(() -> server.backend.received("applications").stream().anyMatch(b -> b.contains("com.example.novo")));
    }

    private void installOnDevice(String packageName) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.applicationInfo = new android.content.pm.ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        app.applicationInfo.publicSourceDir = device.app.getPackageCodePath();
        app.applicationInfo.sourceDir = "/data/app/" + packageName + "/base.apk";
        app.versionName = "1.0";
        shadowOf(device.app.getPackageManager()).installPackage(app);
    }

    /** Publishes private apps in the corporate store, to be installed by the user or in the background. */
    private void catalog(String... packages) throws Exception {
        catalog(false, packages);
    }

    private void catalog(boolean silent, String... packages) throws Exception {
        List<String> data = new ArrayList<>(List.of("packages", String.join(",", packages)));
        for (String name : packages) {
            java.nio.file.Files.write(server.files.resolve(name + ".apk"), new byte[]{'P', 'K', 3, 4});
            data.addAll(List.of(name + "_version", "1.0", name + "_versionCode", "1", name + "_urlLogo", "http://logo",
                    name + "_appTitle", name, name + "_fileName", name + ".apk", name + "_silentInstall", "" + silent, name + "_silentUpdate", "" + silent));
        }
        PipelineTest.command(server, "SYNC_CATALOG_EXTERNAL_APP", "c" + packages.length + silent, data.toArray(new String[0]));
        DeviceSetup.await(() -> EmmRepository.getInstance(device.app).getAllAppModelPrivateDirect().size() == packages.length);
    }

    private List<String> downloadDescriptions() {
        List<String> descriptions = new ArrayList<>();
        android.database.Cursor cursor = device.app.getSystemService(android.app.DownloadManager.class)
                .query(new android.app.DownloadManager.Query());
        while (cursor.moveToNext()) {
            descriptions.add(cursor.getString(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_DESCRIPTION)));
        }
        return descriptions;
    }

    @Test
    public void installationWorkerInstallsTheStoreAppsNotAlreadyInFlight() throws Exception {
        catalog("com.example.a", "com.example.b");
        assertTrue(downloadDescriptions().isEmpty());
        // a download of com.example.a that the app started before it was restarted is still running
        DownloadUtil.downloadApp(device.app, Uri.parse("http://127.0.0.1:9/a.apk"),
                "com.example.a.apk", "A", "com.example.a");
        assertEquals(ListenableWorker.Result.success(), work(InstallationWorker.class));
        DeviceSetup.await(() -> downloadDescriptions().size() > 1);
        assertEquals(List.of("ralvalio-com.example.a", "ralvalio-com.example.b"), downloadDescriptions());
    }

    @Test
    public void aNewerStoreVersionIsDownloadedOnlyWhenTheUpdateIsSilent() throws Exception {
        installOnDevice("com.example.a");
        catalog("com.example.a");
        assertEquals(AppModelPrivate.AppState.PRECISA_ATUALIZAR,
                EmmRepository.getInstance(device.app).getAppModelPrivateByPackageName("com.example.a").getState());
        assertTrue(downloadDescriptions().isEmpty());
        catalog(true, "com.example.a");
        DeviceSetup.await(() -> downloadDescriptions().equals(List.of("ralvalio-com.example.a")));
    }

    @Test
    public void packageMonitorWorkerReportsTheManagedAppsInstalled() throws Exception {
        installOnDevice("com.example.a");
        installOnDevice("com.example.publico");
        catalog("com.example.a", "com.example.b");
        PipelineTest.command(server, "SYNC_CATALOG_PUBLIC_APP", "p1", "packages", "com.example.publico, com.example.ausente");
        int reports = server.backend.received("newapplication").size();
        assertEquals(ListenableWorker.Result.success(), work(PackageMonitorWorker.class));
        DeviceSetup.await(() -> server.backend.received("newapplication").size() > reports);
        String report = server.backend.received("newapplication").get(reports);
        assertTrue(report.contains("com.example.a") && report.contains("com.example.publico"));
        assertFalse(report.contains("com.example.b") || report.contains("com.example.ausente"));
    }

    @Test
    public void storeAppsTheBackendRemovesAreUninstalledAndForgotten() throws Exception {
        installOnDevice("com.example.a");
        catalog("com.example.a");
        PipelineTest.command(server, "REMOVE_EXTERNAL_APP", "r1", "packages", "com.example.a");
        assertTrue(EmmRepository.getInstance(device.app).getAllAppModelPrivateDirect().isEmpty());
        assertNotNull(shadowOf(device.app.getPackageManager().getPackageInstaller()).getLastUninstalledStatusReceiver("com.example.a"));
    }

    @Test
    @org.robolectric.annotation.Config(shadows = {NetworkStatsShadow.class, NetworkStatsShadow.Summary.class})
    public void dataUsagesWorkerSendsEachAppsTrafficSinceTheLastReport() throws Exception {
        // Android's traffic counters, which Robolectric does not serve
        org.robolectric.shadows.ShadowServiceManager.addBinderService(android.content.Context.NETWORK_STATS_SERVICE,
                android.net.INetworkStatsService.class, ReflectionHelpers.createNullProxy(android.net.INetworkStatsService.class));
        installOnDevice("com.example.app");
        shadowOf(device.app.getPackageManager()).setPackagesForUid(10123, "com.example.app");
        NetworkStatsShadow.buckets.put(android.net.ConnectivityManager.TYPE_WIFI, List.of(new long[]{10123, 100, 2000}));
        assertEquals(ListenableWorker.Result.success(), work(DataUsagesWorker.class));
        String first = server.backend.received("datausages").get(0);
        assertTrue(first.contains("\"packageName\":\"com.example.app\"") && first.contains("\"downloadData\":2000"));

        long reportedUntil = SharedPreferencesUtil.getLastDataUsagesMls(device.app);
        work(DataUsagesWorker.class);
        assertTrue(server.backend.received("datausages").get(1).contains("\"startTimeStamp\":\"" + reportedUntil + "\""));
    }

    @Test
    public void locationWorkerSendsAFixOnceTheUserAcceptedTheDisclosure() throws Exception {
        android.location.LocationManager locations = device.app.getSystemService(android.location.LocationManager.class);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(-22.90);
        fix.setLongitude(-43.17);
        fix.setAccuracy(5f);
        // what the disclosure dialog's OK keeps
        SharedPreferencesUtil.setShowLocationDivulgation(device.app, false);
        work(LocationWorker.class);
        DeviceSetup.await(() -> {
            shadowOf(locations).simulateLocation(fix);
            return !server.backend.received("location").isEmpty();
        });
        assertTrue(server.backend.received("location").get(0).contains("-22.9"));
    }

    @Test
    public void bluetoothRestrictionIsKeptByTheBluetoothReceiver() {
        android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        PipelineTest.command(server, "ADD_RESTRICTION_CONFIGURATION", "x2", "disableBluetooth", "true");
        assertFalse(adapter.isEnabled());

        // the user turns Bluetooth on again
        shadowOf(adapter).setEnabled(true);
        device.app.sendBroadcast(new Intent(android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED));
        DeviceSetup.idle();
        assertFalse(adapter.isEnabled());
    }

    @Test
    public void kioskScreenStaysOnWhileChargingFromTheChosenSource() {
        android.view.View screen = ((android.view.ViewGroup) device.enterKiosk(server).findViewById(android.R.id.content)).getChildAt(0);
        PipelineTest.command(server, "ADD_RESTRICTION_CONFIGURATION", "x3", "forceScreenPowerAC", "true");
        for (int plugged : new int[]{BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_PLUGGED_AC}) {
            device.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
            device.app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
            DeviceSetup.idle();
            assertEquals(plugged == BatteryManager.BATTERY_PLUGGED_AC, screen.getKeepScreenOn());
        }
        // unplugged, and unplugged again once the forced charge is over (nothing is held any more)
        for (int unplugged = 0; unplugged < 2; unplugged++) {
            device.app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
            DeviceSetup.idle();
            assertFalse(screen.getKeepScreenOn());
        }
    }

    @Test
    public void kioskIsEnteredAgainAfterTheAppIsUpdated() {
        device.enterKiosk(server).finish();
        while (shadowOf(device.app).getNextStartedActivity() != null) ;
        device.app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        DeviceSetup.await(() -> shadowOf(device.app).peekNextStartedActivity() != null);
        assertTrue(shadowOf(device.app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void aNewPushTokenOfflineIsSentByTheTokenJobOnceOnline() {
        android.net.ConnectivityManager connectivity = device.app.getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities online = connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), org.robolectric.shadows.ShadowNetworkCapabilities.newInstance());
        Robolectric.setupService(ConnectEMMMessagingService.class).onNewToken("token-1");
        android.app.job.JobScheduler jobs = device.app.getSystemService(android.app.job.JobScheduler.class);
        DeviceSetup.await(() -> !jobs.getAllPendingJobs().isEmpty());
        android.app.job.JobInfo job = jobs.getAllPendingJobs().get(0);
        assertTrue(job.getService().getClassName().endsWith("RefreshTokenJobScheduler"));

        // the network is back and Android runs the job
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        Robolectric.setupService(RefreshTokenJobScheduler.class).onStartJob(null);
        DeviceSetup.await(() -> server.backend.received("sessions").stream().anyMatch(body -> body.contains("token-1")));
        assertEquals(1, server.backend.received("sessions").size());
    }

    @Test
    public void notificationActionOpensTheRequiredFields() {
        while (shadowOf(device.app).getNextStartedActivity() != null) ;
        ArrayList<String> fields = new ArrayList<>(List.of("EMAIL"));
        new NotificationReceiver().onReceive(device.app, new Intent(device.app, NotificationReceiver.class)
                .putExtra("keyEditData", 200).putStringArrayListExtra("required_field_types", fields));
        Intent open = shadowOf(device.app).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("REQUIRED_FIELDS", open.getStringExtra("action"));
        new NotificationReceiver().onReceive(device.app, new Intent(device.app, NotificationReceiver.class).putExtra("keyEditAdditionalData", 300));
        assertEquals(UserAdditionalInfoActivity.class.getName(),
                shadowOf(device.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void findBySoundRingsUntilItsNotificationIsTapped() throws Exception {
        PipelineTest.command(server, "FIND_BY_SOUND", "s1");
        android.media.SoundPool alarm = ReflectionHelpers.getStaticField(
                CommandFindBYSound.class, "soundPool");
        shadowOf(alarm).notifyResourceLoaded(R.raw.alarm_sound, true);
        assertTrue(shadowOf(alarm).wasResourcePlayed(R.raw.alarm_sound));

        android.app.Notification ringing = shadowOf(device.app.getSystemService(android.app.NotificationManager.class)).getAllNotifications()
                .stream().filter(n -> device.app.getString(R.string.locate_device).equals(n.extras.getString(android.app.Notification.EXTRA_TEXT)))
                .findFirst().get();
        ringing.contentIntent.send();
        DeviceSetup.idle();
        assertNull(ReflectionHelpers.getStaticField(CommandFindBYSound.class, "soundPool"));
    }

    @Test
    public void aCompliantPasswordAcknowledgesThePasswordCommand() {
        PipelineTest.command(server, "PASSWORD", "pw1", "passwordType", "DEVICE");
        assertTrue(SharedPreferencesUtil.hasPasswordPending(device.app));
        DevicePolicyManager dpm = device.app.getSystemService(DevicePolicyManager.class);
        shadowOf(dpm).setActivePasswordSufficient(true);
        new ConnectEMMDeviceAdminReceiver().onPasswordChanged(device.app, new Intent(android.app.admin.DeviceAdminReceiver.ACTION_PASSWORD_CHANGED));
        DeviceSetup.await(() -> server.backend.received("commandfeedback").stream().filter(f -> f.contains("\"pw1\"")).count() == 2);
        assertFalse(SharedPreferencesUtil.hasPasswordPending(device.app));
        DeviceSetup.await(() -> !server.backend.received("passwordchanged").isEmpty());
    }

    @Test
    public void timeFenceAlarmShowsTheAppsAndArmsTheNextWeek() {
        DevicePolicyManager dpm = device.app.getSystemService(DevicePolicyManager.class);
        ComponentName admin = new ComponentName(device.app, ConnectEMMDeviceAdminReceiver.class);
        PackageInfo fenced = new PackageInfo();
        fenced.packageName = "com.example.app";
        shadowOf(device.app.getPackageManager()).installPackage(fenced);
        dpm.setApplicationHidden(admin, "com.example.app", true);
        new AlarmBroadcastReceiver().onReceive(device.app, new Intent()
                .putExtra("alarmId", 7).putExtra("alarmTime", System.currentTimeMillis()).putExtra("alarmType", 0)
                .putStringArrayListExtra("applications", new ArrayList<>(List.of("com.example.app"))));
        assertFalse(dpm.isApplicationHidden(admin, "com.example.app"));
        assertTrue(shadowOf(device.app.getSystemService(android.app.AlarmManager.class)).getNextScheduledAlarm() != null);
    }

    @Test
    public void wifiRestrictionIsKeptByTheWifiReceiver() {
        PipelineTest.command(server, "ADD_RESTRICTION_CONFIGURATION", "x1", "disableWifi", "true");
        android.net.wifi.WifiManager wifi = device.app.getSystemService(android.net.wifi.WifiManager.class);
        assertFalse(wifi.isWifiEnabled());

        // the user turns Wi-Fi on and Android reports the connection
        wifi.setWifiEnabled(true);
        android.net.NetworkInfo connected = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
        new WifiReceiver().onReceive(device.app,
                new Intent(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(android.net.wifi.WifiManager.EXTRA_NETWORK_INFO, connected));
        assertFalse(wifi.isWifiEnabled());
    }

    /** The device's call log, which Robolectric does not provide: the calls Android would list. */
    public static class CallLogProvider extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor calls = new android.database.MatrixCursor(projection);
            if (Long.parseLong(args[0]) < 1_700_000_000_000L) {
                calls.addRow(new Object[]{"Maria", "11999990000", android.provider.CallLog.Calls.INCOMING_TYPE, 1_700_000_000_000L, 60L});
            }
            return calls;
        }
    }

    @Test
    public void callHistoryWorkerSendsTheCallsSinceTheLastRun() throws Exception {
        Robolectric.buildContentProvider(CallLogProvider.class).create(android.provider.CallLog.AUTHORITY);
        assertEquals(ListenableWorker.Result.success(), work(CallHistoryWorker.class));
        assertTrue(server.backend.received("callhistory").get(0).contains("11999990000"));
        assertEquals(ListenableWorker.Result.success(), work(CallHistoryWorker.class));
        assertEquals(1, server.backend.received("callhistory").size());
    }
}
