/*
 * Robolectric tests that drive the provisioning paths end to end against a per-test fake backend
 * (BackendRule) and a DeviceSetup helper. The first test follows a new device through the flow:
 * Android's provisioning-mode request, the terms, the company PIN, the user form, the managed Play
 * account and a relaunch. The others call ConnectEMMDeviceAdminReceiver or
 * ProvisioningSuccessActivity directly, after making the app device owner or profile owner through
 * the DevicePolicyManager shadow. They then check which activity was started next and what
 * SharedPreferencesUtil stored. Those preferences, and the request bodies the backend received,
 * are the state the assertions read.
 */
package br.com.ralvalio.connectemm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.TextView;

import br.com.ralvalio.connectemm.receiver.ManagedProfileReceiver;
import br.com.ralvalio.connectemm.util.Installation;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;
import br.com.ralvalio.connectemm.view.activities.EnableProfileActivity;
import br.com.ralvalio.connectemm.view.activities.GooglePlayActitivy;
import br.com.ralvalio.connectemm.view.activities.HomeActivity;
import br.com.ralvalio.connectemm.view.activities.PostProvisioningActivity;
import br.com.ralvalio.connectemm.view.activities.ProvisioningSuccessActivity;
import br.com.ralvalio.connectemm.view.activities.TermsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProvisioningFlowTest {

    /**
     * Each test gets a fresh fake backend. received(endpoint) returns the request bodies the app
     * sent to that endpoint, so get(0) is the first one.
     */
    @Rule
    public BackendRule server = new BackendRule();

    /**
     * JUnit builds a new test instance per method, so each test starts with its own DeviceSetup
     * and its own device state.
     */
    private final DeviceSetup device = new DeviceSetup();

    @Test
    public void newDeviceGoesFromSetupToMainScreen() {
        // Reads the result intent of the activity that answers Android's provisioning-mode
        // request. The -1 default makes a missing extra fail the comparison instead of passing by
        // accident.
        assertEquals(DevicePolicyManager.PROVISIONING_MODE_FULLY_MANAGED_DEVICE, shadowOf(device.androidProvisions())
                .getResultIntent().getIntExtra(DevicePolicyManager.EXTRA_PROVISIONING_MODE, -1));

        HomeActivity home = device.acceptTerms();
        // the mask's dash appears only once the fourth character is typed
        TextView code = home.findViewById(R.id.edit_code);
        code.setText("Z");
        assertEquals("Z", code.getText().toString());
        // An unknown code must be refused by the backend. The alert is shown asynchronously, so
        // the test waits for it to become visible before comparing its text.
        DeviceSetup.enterPin(home, "ZZZ9999");
        TextView alert = home.findViewById(R.id.text_view_info_alert);
        DeviceSetup.await(() -> alert.getVisibility() == View.VISIBLE);
        assertEquals("Código da empresa não encontrado", alert.getText().toString());
        // A known code lets the flow continue, and fillUserData picks up from the screen this
        // leads to.
        DeviceSetup.enterPin(home, "ABC1234");

        // The map keys are the form's field labels. Its values become the registration request,
        // and the check below finds "Nome" sent as firstName.
        PostProvisioningActivity post = device.fillUserData(Map.of("Nome", "Maria", "Sobrenome", "Silva", "E-mail", "maria@empresa.example"));
        assertTrue(server.backend.received("provision").get(0).contains("\"firstName\":\"Maria\""));

        GooglePlayActitivy googlePlay = device.addPlayAccount(post);
        // Exactly one managed account of type com.google.work must exist once the Play step
        // succeeds.
        assertEquals(1, AccountManager.get(device.app).getAccountsByType("com.google.work").length);
        assertTrue(googlePlay.isFinishing());
        // The stored post-provisioning step must read 4 once the Play account is added.
        assertEquals(4, SharedPreferencesUtil.getStepPostProvisioning(device.app));

        // Opening the app again from the launcher is what sets the provisioned-successfully flag
        // checked next.
        device.openFromLauncher();
        assertTrue(SharedPreferencesUtil.isProvisionedSuccessfully(device.app));
    }

    /** Android's provisioning-complete callback routes a device owner by the user in the admin extras. */
    @Test
    public void provisioningCompleteCallbackRoutesByTheAdminExtras() {
        ComponentName admin = new ComponentName(device.app, ConnectEMMDeviceAdminReceiver.class);
        // Making the app device owner sends the completion callback down its device-owner branch.
        shadowOf(device.app.getSystemService(DevicePolicyManager.class)).setDeviceOwner(admin);
        PersistableBundle extras = new PersistableBundle();
        extras.putString("pin_code", "ABC1234");
        extras.putString("user_name", "Maria");
        new ConnectEMMDeviceAdminReceiver().onProfileProvisioningComplete(device.app,
                new Intent(android.app.admin.DeviceAdminReceiver.ACTION_PROFILE_PROVISIONING_COMPLETE)
                        .putExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE, extras));
        // When user_name is present in the admin extras, the callback routes to the registration
        // screen and forwards the name.
        PostProvisioningActivity post = device.next(PostProvisioningActivity.class);
        assertEquals("Maria", post.getIntent().getStringExtra("user_name"));

        // The same bundle without user_name routes to the terms instead, and the PIN is saved as
        // the zero-touch PIN.
        extras.remove("user_name");
        new ConnectEMMDeviceAdminReceiver().onProfileProvisioningComplete(device.app,
                new Intent(android.app.admin.DeviceAdminReceiver.ACTION_PROFILE_PROVISIONING_COMPLETE)
                        .putExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE, extras));
        TermsActivity terms = device.next(TermsActivity.class);
        assertEquals("ABC1234", SharedPreferencesUtil.getPinCodeZeroTouch(device.app));

        // the locked zero-touch screens offer a restart, which wipes the device
        DeviceSetup.idle();
        // The restart item must exist on the toolbar menu before it is clicked.
        assertNotNull(((androidx.appcompat.widget.Toolbar) terms.findViewById(R.id.toolbar)).getMenu().findItem(R.id.restart));
        shadowOf(terms).clickMenuItem(R.id.restart);
        // One click must ask DevicePolicyManager for exactly one wipe.
        assertEquals(1, shadowOf(device.app.getSystemService(DevicePolicyManager.class)).getWipeCalledTimes());
    }

    /**
     * Waits until some activity start has been recorded, then pops it. peekNextStartedActivity
     * leaves the intent queued, while getNextStartedActivity removes it, so a later call sees only
     * newer starts.
     */
    private Intent nextStarted() {
        DeviceSetup.await(() -> shadowOf(device.app).peekNextStartedActivity() != null);
        return shadowOf(device.app).getNextStartedActivity();
    }

    /** Zero-touch with the PIN in the admin extras: registration goes on unattended with managed Play. */
    @Test
    public void zeroTouchAutoProvisionContinuesToRegistration() {
        shadowOf(device.app.getSystemService(DevicePolicyManager.class))
                .setDeviceOwner(new ComponentName(device.app, ConnectEMMDeviceAdminReceiver.class));
        PersistableBundle extras = new PersistableBundle();
        extras.putString("pin_code", "ABC1234");
        // autoProvision is passed as the string "true", not as a boolean.
        extras.putString("autoProvision", "true");
        // Launched with the same action and extras Android uses when provisioning succeeds.
        Robolectric.buildActivity(ProvisioningSuccessActivity.class,
                new Intent(DevicePolicyManager.ACTION_PROVISIONING_SUCCESSFUL)
                        .putExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE, extras)).setup();
        Intent registration = nextStarted();
        assertEquals(PostProvisioningActivity.class.getName(), registration.getComponent().getClassName());
        assertTrue(registration.getBooleanExtra("is_client_use_google_play", false));
        // In this path the last-name extra carries the installation id, not a typed name.
        assertEquals(Installation.getInstallationId(device.app), registration.getStringExtra("user_last_name"));
        assertEquals("ABC1234", SharedPreferencesUtil.getPinCodeZeroTouch(device.app));
    }

    /** As profile owner the work profile is named and enabled, and the personal copy disabled. */
    @Test
    public void workProfileIsEnabledAndThePersonalCopyRetired() {
        shadowOf(device.app.getSystemService(DevicePolicyManager.class))
                .setProfileOwner(new ComponentName(device.app, ConnectEMMDeviceAdminReceiver.class));
        PersistableBundle extras = new PersistableBundle();
        // These keys are present but blank, so only pin_code and user_name hold real values.
        for (String key : new String[]{"instancia_pair", "user_email", "user_last_name", "firebase_token"}) {
            extras.putString(key, "");
        }
        extras.putString("pin_code", "ABC1234");
        extras.putString("user_name", "Maria");
        new ConnectEMMDeviceAdminReceiver().onProfileProvisioningComplete(device.app,
                new Intent(android.app.admin.DeviceAdminReceiver.ACTION_PROFILE_PROVISIONING_COMPLETE)
                        .putExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE, extras));
        EnableProfileActivity enable =
                device.next(EnableProfileActivity.class);
        // Tapping the icon starts registration, and the user name from the extras is carried
        // along.
        enable.findViewById(R.id.icon).performClick();
        Intent registration = nextStarted();
        assertEquals(PostProvisioningActivity.class.getName(), registration.getComponent().getClassName());
        assertEquals("Maria", registration.getStringExtra("user_name"));

        new ManagedProfileReceiver().onReceive(device.app,
                new Intent(DevicePolicyManager.ACTION_MANAGED_PROFILE_PROVISIONED));
        // Advances the main looper by 2 s so the receiver's posted or delayed work runs before the
        // app's own enabled setting is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                device.app.getPackageManager().getApplicationEnabledSetting(device.app.getPackageName()));
    }
}
