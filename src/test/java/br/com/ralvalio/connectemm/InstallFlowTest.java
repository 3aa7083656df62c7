/*
 * Follows a private app from catalog command to recorded install. A SYNC_CATALOG_EXTERNAL_APP
 * command describes com.example.loja, with each per-app key prefixed by the package name, and the
 * APK bytes are placed in the backend's file directory. The test then completes the download and
 * hands the completion broadcast to DownloadReceiver. It plays Android's installer by marking the
 * committed session successful and passing the status intent to InstallAppService. Success is read
 * from the stored AppModelPrivate, whose state and installation log the app updates along the way.
 * Each stage is awaited because the app does the work off the test thread.
 */
package br.com.ralvalio.connectemm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.net.Uri;

import br.com.ralvalio.connectemm.model.roomModels.AppModelPrivate;
import br.com.ralvalio.connectemm.receiver.DownloadReceiver;
import br.com.ralvalio.connectemm.repository.EmmRepository;
import br.com.ralvalio.connectemm.service.InstallAppService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.util.List;

/** A private app published by the catalog command is downloaded and installed silently. */
@RunWith(RobolectricTestRunner.class)
public class InstallFlowTest {

    @Rule
    public BackendRule server = new BackendRule();

    private final DeviceSetup device = new DeviceSetup();

    @Test
    public void catalogAppIsDownloadedInstalledAndRecorded() throws Exception {
        device.provisionedDevice();
        // The backend serves files from server.files, so the APK must be there before the download
        // is completed.
        Files.write(server.files.resolve("com.example.loja.apk"), new byte[]{'P', 'K', 3, 4});
        // Every per-app field is named <package>_<field>, so one command can describe each package
        // listed under "packages".
        PipelineTest.command(server, "SYNC_CATALOG_EXTERNAL_APP", "c1", "packages", "com.example.loja",
                "com.example.loja_version", "1.0", "com.example.loja_versionCode", "1", "com.example.loja_urlLogo", "http://logo",
                "com.example.loja_appTitle", "Loja", "com.example.loja_fileName", "loja.apk", "com.example.loja_silentInstall", "true",
                "com.example.loja_notifyNew", "false", "com.example.loja_silentUpdate", "true");

        // Android's download manager fetches the file and announces the completed download
        long id = device.completeDownload();
        // The receiver is called directly, with the id that completeDownload returned as the
        // download id extra.
        new DownloadReceiver().onReceive(device.app, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));

        // Android's package installer installs the committed session
        PackageInstaller installer = device.app.getPackageManager().getPackageInstaller();
        // The session is created after the receiver returns, so the test waits until one exists
        // and takes the first as the app's.
        DeviceSetup.await(() -> !installer.getAllSessions().isEmpty());
        int session = installer.getAllSessions().get(0).getSessionId();
        // setSessionSucceeds throws NullPointerException until the app has committed the session,
        // so the call is retried inside await until it goes through.
        DeviceSetup.await(() -> {
            try {
                shadowOf(installer).setSessionSucceeds(session);
                return true;
            } catch (NullPointerException notCommittedYet) {
                return false;
            }
        });
        // and delivers the result to the app's status service, with the extras Android's installer
        // fills in (Robolectric's leaves them out)
        Intent result = shadowOf(device.app).getNextStartedService()
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS)
                .putExtra(PackageInstaller.EXTRA_SESSION_ID, session)
                .putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, "com.example.loja");
        // handleIntent runs the service's intent handling on the test thread with the filled-in
        // status intent.
        Robolectric.buildIntentService(InstallAppService.class, result).handleIntent();
        // Installed state is written after the service handles the result, so the stored model is
        // polled until it reads INSTALADO.
        DeviceSetup.await(() -> EmmRepository.getInstance(device.app).getAppModelPrivateByPackageName("com.example.loja").getState()
                == AppModelPrivate.AppState.INSTALADO);
        // The install log must hold both the download entry and the installer's status text.
        assertTrue(EmmRepository.getInstance(device.app).getAppModelPrivateByPackageName("com.example.loja")
                .getInstallationLogs().containsAll(List.of("Download finalizado", "SUCCESS")));
    }
}
