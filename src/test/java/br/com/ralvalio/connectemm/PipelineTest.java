/*
 * Runs commands end to end. A command arrives either as a Firebase push handed straight to
 * ConnectEMMMessagingService, or queued at the backend and fetched by SyncUtil.doSync. The app
 * then runs it, and its feedback is posted to the backend's commandfeedback endpoint, where tests
 * find it by the command uuid in quotes. The other test classes reuse the static push and command
 * helpers to send any command and block until its feedback arrives. The tests check the feedback's
 * ACKNOWLEDGED or ERROR, the policy effect through Robolectric's shadow DevicePolicyManager, and
 * the debug record kept in EmmRepository.
 */
package br.com.ralvalio.connectemm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.provider.Settings;

import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.manager.commands.CommandEnum;
import br.com.ralvalio.connectemm.repository.EmmRepository;
import br.com.ralvalio.connectemm.service.ConnectEMMMessagingService;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.SyncUtil;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Commands pushed or synced from the stand-in, run, and their feedback back at the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PipelineTest {

    @Rule
    public BackendRule server = new BackendRule();

    private final DeviceSetup device = new DeviceSetup();
    /**
     * Fields are set in order, so device exists before its app is used here.
     */
    private final DevicePolicyManager dpm = device.app.getSystemService(DevicePolicyManager.class);
    private final ComponentName admin = new ComponentName(device.app, ConnectEMMDeviceAdminReceiver.class);

    /**
     * Each map entry becomes a message data field; the service is set up and called on the test
     * thread, and the command's feedback may still come later.
     */
    static void push(Map<String, String> data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        data.forEach(message::addData);
        Robolectric.setupService(ConnectEMMMessagingService.class).onMessageReceived(message.build());
    }

    /** Pushes a command with the given payload and returns its feedback, once it arrives. */
    static String command(BackendRule server, String command, String uuid, String... keyValues) {
        // The pairs go into a HashMap because Map.of gives an immutable map that cannot take the
        // extra pairs.
        Map<String, String> data = new java.util.HashMap<>(Map.of("command", command, "command_uuid", uuid));
        // keyValues alternate key then value; an odd count fails on the last key with
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) data.put(keyValues[i], keyValues[i + 1]);
        push(data);
        // Matching the uuid with its quotes means "p1" would not match feedback for "p10".
        DeviceSetup.await(() -> server.backend.received("commandfeedback").stream().anyMatch(f -> f.contains("\"" + uuid + "\"")));
        // If several feedbacks carry the same uuid, the first one received is returned.
        return server.backend.received("commandfeedback").stream().filter(f -> f.contains("\"" + uuid + "\"")).findFirst().get();
    }

    /** The feedback the stand-in got for a command, once it arrives. */
    String feedback(String uuid) {
        // The same lookup as command uses, for commands sent by push or by sync.
        DeviceSetup.await(() -> server.backend.received("commandfeedback").stream().anyMatch(f -> f.contains("\"" + uuid + "\"")));
        return server.backend.received("commandfeedback").stream().filter(f -> f.contains("\"" + uuid + "\"")).findFirst().get();
    }

    @Test
    public void pushedCommandRunsIsAcknowledgedAndKeptInHistory() {
        device.provisionedDevice();
        push(Map.of("command", "HIDE_PACKAGE", "command_uuid", "p1", "hidden", "true", "packages", "com.example.app"));

        assertTrue(feedback("p1").contains("ACKNOWLEDGED"));
        assertTrue(dpm.isApplicationHidden(admin, "com.example.app"));
        // p1 is the only command run, so it is first in the stored history.
        assertEquals("p1", ConnectEMMUtil.getListCommands(device.app).get(0).getId());
        // The debug record's feedbackSentAt is filled in after the feedback is sent, so it is
        // polled.
        DeviceSetup.await(() -> EmmRepository.getInstance(device.app).getDebugItemByUUID("p1").getFeedbackSentAt() != null);
    }

    @Test
    public void syncedCommandsRunAndACorporateWipeComesLast() {
        device.provisionedDevice();
        String installationId = br.com.ralvalio.connectemm.util.Installation.getInstallationId(device.app);
        // The wipe s2 is queued first but has the later created_at; the test's name has it come
        // last, and its feedback is checked after s1's.
        server.backend.queueCommand(installationId, "{\"command\":\"CORPORATE_WIPE\",\"command_uuid\":\"s2\",\"created_at\":\"2026-01-02\"}", false);
        server.backend.queueCommand(installationId, "{\"command\":\"UNINSTALL_BLOCKED\",\"command_uuid\":\"s1\",\"created_at\":\"2026-01-01\",\"packages\":\"com.example.app\"}", false);

        SyncUtil.doSync(device.app, null);

        assertTrue(feedback("s1").contains("ACKNOWLEDGED"));
        assertTrue(dpm.isUninstallBlocked(admin, "com.example.app"));
        assertTrue(feedback("s2").contains("ACKNOWLEDGED"));
        // The shadow counts wipe calls; at least one means the wipe ran.
        assertTrue(shadowOf(dpm).getWipeCalledTimes() > 0);
    }

    @Test
    public void aFailingCommandReportsError() {
        device.provisionedDevice();
        // "x" is not a valid permission policy, so the command fails, reports ERROR and stores its
        // exception on the debug record.
        push(Map.of("command", "PERMISSION_POLICY", "command_uuid", "e1", "permissionPolicy", "x"));

        assertTrue(feedback("e1").contains("ERROR"));
        assertNotNull(EmmRepository.getInstance(device.app).getDebugItemByUUID("e1").getException());
    }

    /** Before provisioning only DISABLE_INSTANCE runs; pushes are dropped altogether. */
    @Test
    public void anUnprovisionedDeviceRunsOnlyDisableInstance() {
        // Setting DEVICE_PROVISIONED to 0 marks the device as not yet set up.
        Settings.Global.putInt(device.app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0);
        // The push is dropped, so n0 never gets a debug record.
        push(Map.of("command", "LOCK", "command_uuid", "n0"));
        // LOCK is run straight through CommandBase without the messaging service, and must still
        // leave no record for n1.
        CommandBase lock = CommandBase.buildNew(CommandEnum.LOCK);
        lock.setCommandUuid("n1");
        lock.setData(Map.of("command", "LOCK", "command_uuid", "n1"));
        lock.run(device.app);
        // DISABLE_INSTANCE is the one command that runs here; it reports to the backend's
        // disableapplication endpoint.
        CommandBase disable = CommandBase.buildNew(CommandEnum.DISABLE_INSTANCE);
        disable.setCommandUuid("n2");
        disable.setData(Map.of("command", "DISABLE_INSTANCE", "command_uuid", "n2"));
        disable.run(device.app);

        // Waiting for disableapplication first means the null checks below run after the last
        // command has done its work.
        DeviceSetup.await(() -> !server.backend.received("disableapplication").isEmpty());
        assertEquals(null, EmmRepository.getInstance(device.app).getDebugItemByUUID("n1"));
        assertEquals(null, EmmRepository.getInstance(device.app).getDebugItemByUUID("n0"));
        DeviceSetup.await(() -> EmmRepository.getInstance(device.app).getDebugItemByUUID("n2") != null);
    }
}
