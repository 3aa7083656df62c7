/*
 * Robolectric tests of the screens reached from the main screen's menu once the device is
 * provisioned. @Before runs the whole provisioning through DeviceSetup and keeps the resulting
 * MainActivity. openFromMenu clicks a menu item, takes the intent that click started and builds
 * that activity, because Robolectric only records starts. Commands are pushed to the app through
 * PipelineTest.command with key/value pairs. Requests the app sends back are read from
 * server.backend.received, and local results from SharedPreferencesUtil.
 */
package br.com.ralvalio.connectemm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.EditText;

import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;
import br.com.ralvalio.connectemm.view.activities.AdminActivity;
import br.com.ralvalio.connectemm.view.activities.CorporateRepositoryActivity;
import br.com.ralvalio.connectemm.view.activities.MainActivity;
import br.com.ralvalio.connectemm.view.activities.StatusActivity;
import br.com.ralvalio.connectemm.view.component.RalvalioTextField;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.List;
import java.util.Set;

/** The screens a user reaches from the main screen's menu, with the app's own data. */
@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {

    @Rule
    public BackendRule server = new BackendRule();

    private final DeviceSetup device = new DeviceSetup();
    private MainActivity main;

    @Before
    public void provision() {
        main = device.provisionedDevice();
    }

    /**
     * Drains every start left over from provisioning first, so the intent read after the click is
     * the one this click caused. The activity is built by reflection from the intent's class name,
     * with the same intent, and a ClassNotFoundException is rethrown unchecked.
     */
    private Activity openFromMenu(int item) {
        while (shadowOf(device.app).getNextStartedActivity() != null) ;
        shadowOf(main).clickMenuItem(item);
        DeviceSetup.idle();
        Intent intent = shadowOf(device.app).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<String> texts(Activity activity) {
        // Idles first so pending UI updates are shown before the texts are collected.
        DeviceSetup.idle();
        return AppStart.visibleTexts(activity.getWindow().getDecorView());
    }

    @Test
    public void mainAndAboutShowTheDeviceCompanyAndUser() {
        // The company name arrives asynchronously, so the test waits for it before the other
        // fields are checked.
        DeviceSetup.await(() -> texts(main).contains("Empresa Exemplo"));
        assertTrue(texts(main).containsAll(List.of("Maria", "Silva", "maria@empresa.example", "1.3.251")));
        // The About screen shows the same version along with the active status.
        assertTrue(texts(openFromMenu(R.id.about)).containsAll(List.of("1.3.251", "Ativo")));
    }

    @Test
    public void editedUserDataGoesToTheBackendAndAnEmptyFieldIsRefused() {
        Activity edit = openFromMenu(R.id.alter_personal_data);
        ViewGroup fields = edit.findViewById(R.id.layout_content);
        RalvalioTextField name = null;
        // Every child of layout_content is cast to RalvalioTextField, so the form must hold only
        // those. If no label equals "Nome", name stays null and the next line fails.
        for (int i = 0; i < fields.getChildCount(); i++) {
            RalvalioTextField field = (RalvalioTextField) fields.getChildAt(i);
            if (field.getLabel().equals("Nome")) name = field;
        }
        name.setValue("");
        edit.findViewById(R.id.button_continue).performClick();
        // An empty required field is refused locally with a toast, and nothing is sent to the
        // overlay endpoint.
        assertEquals("Campo inválido", ShadowToast.getTextOfLatestToast());
        assertTrue(server.backend.received("overlay").isEmpty());

        name.setValue("Mariana");
        edit.findViewById(R.id.button_continue).performClick();
        DeviceSetup.await(() -> !server.backend.received("overlay").isEmpty());
        // A valid value is sent to the backend and also saved in the local user model.
        assertTrue(server.backend.received("overlay").get(0).contains("Mariana"));
        assertEquals("Mariana", SharedPreferencesUtil.getUserModel(device.app).getUsername());
    }

    @Test
    public void messagesStatusAndTimeFenceShowWhatTheCommandsStored() {
        // Arguments after the command type and id are read as key/value pairs: title, then
        // message.
        PipelineTest.command(server, "MESSAGE", "m1", "title", "Aviso", "message", "Reunião às 10h");
        assertTrue(texts(openFromMenu(R.id.received_messages)).contains("Reunião às 10h"));
        // With no time fence yet, the status screen shows its all-apps-allowed text.
        assertTrue(texts(openFromMenu(R.id.status)).contains("Todos os aplicativos estão liberados"));

        // Fences com.example.app on Mondays between 08:00 and 18:00.
        PipelineTest.command(server, "ADD_TIME_FENCE", "t1", "timesFence",
                "[{\"applications\":[\"app:com.example.app\"],\"days\":[{\"dayOfWeek\":\"MONDAY\",\"times\":[{\"start\":\"08:00\",\"end\":\"18:00\"}]}]}]");
        List<String> fence = texts(openFromMenu(R.id.time_fence));
        // The joined text is passed as the failure message, so a failing run shows what the screen
        // actually held.
        assertTrue(fence.toString(), fence.toString().contains("com.example.app") && fence.toString().contains("Segunda-feira"));

        // one fenced app is uninstalled after the status list is built and before its row is shown
        for (String name : List.of("com.example.app", "com.example.other")) {
            PackageInfo fenced = new PackageInfo();
            fenced.packageName = name;
            shadowOf(device.app.getPackageManager()).installPackage(fenced);
        }
        // Both packages are marked as hidden now, so both would get a status row.
        SharedPreferencesUtil.setPackagesHiddenAtMomentBecauseTimeFence(device.app, Set.of("com.example.app", "com.example.other"));
        // Only create() runs here, so the list is built before the package is removed and shown
        // after it. The removed app's row must then be skipped.
        ActivityController<StatusActivity> status = Robolectric.buildActivity(StatusActivity.class).create();
        shadowOf(device.app.getPackageManager()).removePackage("com.example.app");
        List<String> shown = texts(status.start().resume().visible().get());
        assertTrue(shown.toString(), shown.contains("com.example.other") && !shown.contains("com.example.app"));
    }

    @Test
    public void adminScreenOpensOnlyWithTheAdministratorPassword() {
        shadowOf(main).clickMenuItem(R.id.admin);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text_password)).setText("wrong");
        dialog.findViewById(R.id.button_ok).performClick();
        // A wrong password starts nothing.
        assertNull(shadowOf(device.app).getNextStartedActivity());

        shadowOf(main).clickMenuItem(R.id.admin);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text_password)).setText(SharedPreferencesUtil.getPasswordAcessAdminScreen(device.app));
        DeviceSetup.tap(dialog.findViewById(R.id.button_ok));
        Intent admin = shadowOf(device.app).getNextStartedActivity();
        assertEquals(AdminActivity.class.getName(), admin.getComponent().getClassName());
    }

    @Test
    public void fixPlayStoreAddsTheAccountAgain() {
        Activity fix = openFromMenu(R.id.fix_play_store);
        // The button is enabled only after the screen finishes its asynchronous setup.
        DeviceSetup.await(() -> fix.findViewById(R.id.button_remove_account).isEnabled());
        fix.findViewById(R.id.button_remove_account).performClick();
        // Removing the account makes the app add it again, which asks the backend for a second
        // Play token. The test then waits for the linked flag.
        DeviceSetup.await(() -> server.backend.received("gptoken").size() == 2);
        DeviceSetup.await(() -> SharedPreferencesUtil.isAccountLinkedGooglePlay(device.app));
    }

    @Test
    public void storeRepositoryAndAdditionalFieldsShowWhatTheCommandsPublished() throws Exception {
        // Catalog values are keyed as "<package>_<field>", here for com.example.loja.
        PipelineTest.command(server, "SYNC_CATALOG_EXTERNAL_APP", "s1", "packages", "com.example.loja",
                "com.example.loja_version", "1.0", "com.example.loja_versionCode", "1", "com.example.loja_urlLogo", "http://logo",
                "com.example.loja_appTitle", "Loja", "com.example.loja_fileName", "loja.apk", "com.example.loja_silentInstall", "false",
                "com.example.loja_notifyNew", "false");
        Activity store = openFromMenu(R.id.corporate_store);
        DeviceSetup.await(() -> texts(store).contains("Loja"));

        // Files are served under their mediaContentKey, so "13" and "14" back the two media
        // commands.
        Files.writeString(server.files.resolve("13"), "manual");
        Files.writeString(server.files.resolve("14"), "guia");
        PipelineTest.command(server, "ADD_MEDIA_CONTENT", "m1", "mediaContentKey", "13", "mediaContentName", "manual.pdf", "mediaContentType", "pdf");
        PipelineTest.command(server, "ADD_MEDIA_CONTENT", "m2", "mediaContentKey", "14", "mediaContentName", "guia.pdf", "mediaContentType", "pdf");
        Activity repository = openFromMenu(R.id.corporate_repository);
        DeviceSetup.await(() -> texts(repository).containsAll(List.of("manual.pdf", "guia.pdf")));
        // both files are being fetched; each finished download makes its own file available, once
        for (int n = 0; n < 2; n++) {
            // completeDownload(n) finishes the n-th queued download and returns its id, which the
            // DOWNLOAD_COMPLETE broadcast carries.
            long id = device.completeDownload(n);
            device.app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            DeviceSetup.idle();
            // The count is cumulative, so n + 1 means each completion added exactly one
            // availability broadcast.
            assertEquals(n + 1, shadowOf(device.app).getBroadcastIntents().stream()
                    .filter(sent -> CorporateRepositoryActivity.RECEIVER_INTENT_AVAILABILITY.equals(sent.getAction())).count());
        }

        PipelineTest.command(server, "UPDATE_CUSTOM_FIELDS", "u1", "message", "Complete seu cadastro",
                "fields", "[{\"field_key\":\"matricula\",\"field_label\":\"Matrícula\"}]");
        // Built directly rather than from the menu, after the command that defines its fields.
        Activity additional = Robolectric.buildActivity(br.com.ralvalio.connectemm.view.activities.UserAdditionalInfoActivity.class).setup().get();
        ViewGroup fields = additional.findViewById(R.id.layout_content);
        ((RalvalioTextField) fields.getChildAt(0)).setValue("12345");
        additional.findViewById(R.id.button_continue).performClick();
        DeviceSetup.await(() -> !server.backend.received("additionalfields").isEmpty());
        assertTrue(server.backend.received("additionalfields").get(0).contains("12345"));
    }

    @Test
    public void passwordPermissionsAndHelpScreens() {
        Activity needPassword = Robolectric.buildActivity(br.com.ralvalio.connectemm.view.activities.NeedPasswordActivity.class).setup().get();
        needPassword.findViewById(R.id.button_need_password).performClick();
        // The button hands off to the system screen for setting a new password.
        assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, shadowOf(device.app).getNextStartedActivity().getAction());

        Activity permissions = openFromMenu(R.id.permissions);
        assertTrue(texts(permissions).containsAll(List.of("Localização", "Telefone", "Contatos")));

        Activity faq = openFromMenu(R.id.faq);
        // The FAQ screen loads a URL containing "faq" into its WebView.
        assertTrue(shadowOf((android.webkit.WebView) faq.findViewById(R.id.web_view_faq)).getLastLoadedUrl().contains("faq"));
    }
}
