package br.com.ralvalio.connectemm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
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
import android.widget.TextView;

import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;
import br.com.ralvalio.connectemm.view.activities.GetProvisioningModeActivity;
import br.com.ralvalio.connectemm.view.activities.GooglePlayActitivy;
import br.com.ralvalio.connectemm.view.activities.HomeActivity;
import br.com.ralvalio.connectemm.view.activities.MainActivity;
import br.com.ralvalio.connectemm.view.activities.PolicyComplianceActivity;
import br.com.ralvalio.connectemm.view.activities.PostProvisioningActivity;
import br.com.ralvalio.connectemm.view.activities.SplashScreenActivity;
import br.com.ralvalio.connectemm.view.activities.TermsActivity;
import br.com.ralvalio.connectemm.view.activities.UserInfoActivity;
import br.com.ralvalio.connectemm.view.component.RalvalioTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * A new device provisioned as Android 10+ does it (the app is made device owner, then its
 * provisioning-mode and policy-compliance activities run), then the app's own screens against the
 * backend stand-in, to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ProvisioningFlowTest {

    @Rule
    public BackendRule server = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void newDeviceGoesFromSetupToMainScreen() {
        // Android: the setup wizard makes the app device owner and asks for its provisioning mode
        ComponentName admin = new ComponentName(app, ConnectEMMDeviceAdminReceiver.class);
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setDeviceOwner(admin);
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
        Activity mode = Robolectric.buildActivity(GetProvisioningModeActivity.class,
                new Intent(DevicePolicyManager.ACTION_GET_PROVISIONING_MODE)).setup().get();
        assertEquals(DevicePolicyManager.PROVISIONING_MODE_FULLY_MANAGED_DEVICE,
                shadowOf(mode).getResultIntent().getIntExtra(DevicePolicyManager.EXTRA_PROVISIONING_MODE, -1));
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        Robolectric.buildActivity(PolicyComplianceActivity.class, new Intent(DevicePolicyManager.ACTION_ADMIN_POLICY_COMPLIANCE)
                .putExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE, new PersistableBundle())).setup();

        next(SplashScreenActivity.class);
        TermsActivity terms = next(TermsActivity.class);
        ScrollView scroll = terms.findViewById(R.id.scroll_main);
        scroll.scrollTo(0, scroll.getChildAt(0).getBottom());
        idle();
        terms.findViewById(R.id.checkbox_agree).performClick();
        terms.findViewById(R.id.button_agree).performClick();

        HomeActivity home = next(HomeActivity.class);
        EditText code = home.findViewById(R.id.edit_code);
        code.setText("ZZZ9999");
        home.findViewById(R.id.button_validate_code).performClick();
        TextView alert = home.findViewById(R.id.text_view_info_alert);
        await(() -> alert.getVisibility() == View.VISIBLE);
        assertEquals("Código da empresa não encontrado", alert.getText().toString());
        code.setText("ABC1234");
        home.findViewById(R.id.button_validate_code).performClick();

        UserInfoActivity user = next(UserInfoActivity.class);
        ViewGroup fields = user.findViewById(R.id.layout_content);
        java.util.Map<String, String> values = java.util.Map.of("Nome", "Maria", "Sobrenome", "Silva", "E-mail", "maria@empresa.example");
        for (int i = 0; i < fields.getChildCount(); i++) {
            RalvalioTextField field = (RalvalioTextField) fields.getChildAt(i);
            field.setValue(values.get(field.getLabel()));
        }
        user.findViewById(R.id.button_continue).performClick();

        PostProvisioningActivity post = next(PostProvisioningActivity.class);
        View continueButton = post.findViewById(R.id.button_continue);
        await(() -> continueButton.getVisibility() == View.VISIBLE);
        assertTrue(server.backend.received("provision").get(0).contains("\"firstName\":\"Maria\""));
        continueButton.performClick();

        // the Play Store is on the device, so the managed Google Play account can be added
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(playStore);
        GooglePlayActitivy googlePlay = next(GooglePlayActitivy.class);
        View playContinue = googlePlay.findViewById(R.id.button_continue);
        await(() -> playContinue.getVisibility() == View.VISIBLE);
        assertEquals(1, AccountManager.get(app).getAccountsByType("com.google.work").length);
        playContinue.performClick();
        assertTrue(googlePlay.isFinishing());
        assertEquals(4, SharedPreferencesUtil.getStepPostProvisioning(app));

        // the setup wizard is over; the user opens the app from the launcher
        while (shadowOf(app).getNextStartedActivity() != null) ;
        Robolectric.buildActivity(SplashScreenActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        MainActivity main = next(MainActivity.class);
        assertTrue(SharedPreferencesUtil.isProvisionedSuccessfully(app));
    }

    private <T extends Activity> T next(Class<T> expected) {
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the app's background threads run until the condition holds. */
    static void await(BooleanSupplier condition) {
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
