package br.com.ralvalio.connectemm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import br.com.ralvalio.connectemm.view.activities.GetProvisioningModeActivity;
import br.com.ralvalio.connectemm.view.activities.GooglePlayActitivy;
import br.com.ralvalio.connectemm.view.activities.HomeActivity;
import br.com.ralvalio.connectemm.view.activities.KioskModeActivity;
import br.com.ralvalio.connectemm.view.activities.MainActivity;
import br.com.ralvalio.connectemm.view.activities.PolicyComplianceActivity;
import br.com.ralvalio.connectemm.view.activities.PostProvisioningActivity;
import br.com.ralvalio.connectemm.view.activities.SplashScreenActivity;
import br.com.ralvalio.connectemm.view.activities.TermsActivity;
import br.com.ralvalio.connectemm.view.activities.UserInfoActivity;
import br.com.ralvalio.connectemm.view.component.RalvalioTextField;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Walks a new device through provisioning as Android 10+ and a user do it: Android makes the app
 * device owner and runs its provisioning-mode and policy-compliance activities, then the user goes
 * through the app's screens against the backend stand-in.
 */
public class DeviceSetup {

    public final Application app = RuntimeEnvironment.getApplication();

    /** Android's part: device owner, provisioning mode, device set up, policy compliance. */
    public Activity androidProvisions() {
        ComponentName admin = new ComponentName(app, ConnectEMMDeviceAdminReceiver.class);
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setDeviceOwner(admin);
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
        Activity mode = Robolectric.buildActivity(GetProvisioningModeActivity.class,
                new Intent(DevicePolicyManager.ACTION_GET_PROVISIONING_MODE)).setup().get();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        Robolectric.buildActivity(PolicyComplianceActivity.class, new Intent(DevicePolicyManager.ACTION_ADMIN_POLICY_COMPLIANCE)
                .putExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE, new PersistableBundle())).setup();
        return mode;
    }

    public HomeActivity acceptTerms() {
        next(SplashScreenActivity.class);
        TermsActivity terms = next(TermsActivity.class);
        ScrollView scroll = terms.findViewById(R.id.scroll_main);
        scroll.scrollTo(0, scroll.getChildAt(0).getBottom());
        idle();
        terms.findViewById(R.id.checkbox_agree).performClick();
        terms.findViewById(R.id.button_agree).performClick();
        return next(HomeActivity.class);
    }

    public static void enterPin(HomeActivity home, String pin) {
        ((EditText) home.findViewById(R.id.edit_code)).setText(pin);
        home.findViewById(R.id.button_validate_code).performClick();
    }

    public PostProvisioningActivity fillUserData(Map<String, String> valuesByLabel) {
        UserInfoActivity user = next(UserInfoActivity.class);
        ViewGroup fields = user.findViewById(R.id.layout_content);
        for (int i = 0; i < fields.getChildCount(); i++) {
            RalvalioTextField field = (RalvalioTextField) fields.getChildAt(i);
            field.setValue(valuesByLabel.get(field.getLabel()));
        }
        user.findViewById(R.id.button_continue).performClick();
        PostProvisioningActivity post = next(PostProvisioningActivity.class);
        View continueButton = post.findViewById(R.id.button_continue);
        await(() -> continueButton.getVisibility() == View.VISIBLE);
        return post;
    }

    /** The Play Store is on the device, so the managed Google Play account can be added. */
    public GooglePlayActitivy addPlayAccount(PostProvisioningActivity post) {
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(playStore);
        post.findViewById(R.id.button_continue).performClick();
        GooglePlayActitivy googlePlay = next(GooglePlayActitivy.class);
        View playContinue = googlePlay.findViewById(R.id.button_continue);
        await(() -> playContinue.getVisibility() == View.VISIBLE);
        playContinue.performClick();
        return googlePlay;
    }

    /** The setup wizard is over; the user opens the app from the launcher. */
    public MainActivity openFromLauncher() {
        while (shadowOf(app).getNextStartedActivity() != null) ;
        Robolectric.buildActivity(SplashScreenActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        return next(MainActivity.class);
    }

    /**
     * The backend configures the kiosk and sends the device into it; HOME now resolves to the kiosk
     * launcher the app enabled and made preferred, and Android opens it.
     */
    public KioskModeActivity enterKiosk(BackendRule server) {
        PipelineTest.command(server, "ADD_KIOSK_CONFIGURATION", "k1", "applications", "app:com.example.app", "leaveCode", "4321");
        while (shadowOf(app).getNextStartedActivity() != null) ;
        PipelineTest.command(server, "ENTER_KIOSK_MODE", "k2");
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        KioskModeActivity kiosk = Robolectric.buildActivity(KioskModeActivity.class, home).setup().get();
        idle();
        return kiosk;
    }

    /** Android's download manager fetches the first file asked of it; returns the download's id. */
    public long completeDownload() throws IOException {
        return completeDownload(0);
    }

    /** Android's download manager fetches the file of the n-th download asked of it; returns its id. */
    public long completeDownload(int n) throws IOException {
        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        await(() -> shadowOf(downloads).getRequestCount() > n);
        android.database.Cursor cursor = downloads.query(new DownloadManager.Query());
        for (int i = 0; i <= n; i++) cursor.moveToNext();
        long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            Path destination = Path.of(shadowOf(request).getDestination().getPath());
            Files.createDirectories(destination.getParent());
            Files.copy(in, destination, StandardCopyOption.REPLACE_EXISTING);
        }
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        return id;
    }

    /** The whole walk, for tests that start from a provisioned device. */
    public MainActivity provisionedDevice() {
        androidProvisions();
        enterPin(acceptTerms(), "ABC1234");
        addPlayAccount(fillUserData(Map.of("Nome", "Maria", "Sobrenome", "Silva", "E-mail", "maria@empresa.example")));
        return openFromLauncher();
    }

    public <T extends Activity> T next(Class<T> expected) {
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** A user taps only what is laid out on screen: the view must have a width. */
    public static void tap(View view) {
        idle();
        assertTrue(view.getWidth() > 0);
        view.performClick();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the app's background threads run until the condition holds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
