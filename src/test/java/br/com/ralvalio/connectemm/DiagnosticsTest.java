/*
 * Drives the debug hub's list of diagnostic screens under Robolectric. Each test provisions the
 * device and pushes a command through PipelineTest.command, which returns only once the backend
 * has the command's feedback. It then opens hub entries by list position and checks the texts they
 * render. open builds a fresh DebugActivity, clicks one row, takes the intent the hub started and
 * builds that activity from it. texts drains pending main-thread work before it collects the
 * visible strings, so screens that fill in later are polled with DeviceSetup.await.
 */
package br.com.ralvalio.connectemm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.ralvalio.connectemm.view.activities.DebugActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** The diagnostic screens, opened from DebugActivity, show what the app stored. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {

    /**
     * PipelineTest.command waits on what this rule's backend has received, so every screen here
     * opens after the command's feedback was sent.
     */
    @Rule
    public BackendRule server = new BackendRule();

    private final DeviceSetup device = new DeviceSetup();

    /**
     * Positions are row indexes in the hub's list, and a new hub is built on each call, so no
     * screen depends on an earlier one still being open.
     */
    private Activity open(int position) {
        DebugActivity hub = Robolectric.buildActivity(DebugActivity.class).setup().get();
        // The list is taken as the first child of the content frame, not by id, so this relies on
        // the ListView being the root of the hub's content.
        ListView list = (ListView) ((ViewGroup) hub.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(list).performItemClick(position);
        // getNextStartedActivity hands over the recorded start intent; if the click started
        // nothing it is null and classOf fails on getComponent.
        Intent intent = shadowOf(hub).getNextStartedActivity();
        // Building from the same intent gives the screen the extras the hub put in it.
        return Robolectric.buildActivity(classOf(intent), intent).setup().get();
    }

    private static List<String> texts(Activity screen) {
        // Idling first lets posted UI updates land, so each call made inside await sees the
        // current text.
        DeviceSetup.idle();
        return AppStart.visibleTexts(screen.getWindow().getDecorView());
    }

    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // asSubclass rejects a target that is not an Activity, and the checked
            // ClassNotFoundException is rewrapped so open needs no throws clause.
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void commandScreensListTheCommandsRun() {
        device.provisionedDevice();
        // command returns once the backend has feedback for d1, so the command has run and been
        // recorded before any screen opens.
        PipelineTest.command(server, "LOCK", "d1");

        // This screen fills in later, so it is polled; the screen at position 1 is expected to
        // show the same texts on its first read.
        Activity executed = open(0);
        DeviceSetup.await(() -> texts(executed).containsAll(List.of("CommandLock", "d1")));
        assertTrue(texts(open(1)).containsAll(List.of("CommandLock", "d1")));
        // The text "d1 -> 1" is awaited as one whole entry of the visible texts, not as a
        // substring.
        Activity overview = open(7);
        DeviceSetup.await(() -> texts(overview).contains("d1 -> 1"));
        // The screen at position 8 must show "Entrar no quiosque" as soon as it is set up and
        // idled, without polling.
        assertTrue(texts(open(8)).contains("Entrar no quiosque"));
    }

    @Test
    public void workAndQueueScreensShowWhatIsScheduled() {
        device.provisionedDevice();
        // The key/value pair after the uuid sets inventoryFrequencyInHours to 12 for command f1.
        PipelineTest.command(server, "SET_VALUE_FREQUENCY", "f1", "inventoryFrequencyInHours", "12");

        // Position 2 must read "0 registros" even though command f1 has just run.
        assertTrue(texts(open(2)).contains("0 registros"));
        Activity work = open(3);
        // texts is called twice in the condition and each call idles again, so both checks must
        // come true before await stops polling.
        DeviceSetup.await(() -> texts(work).contains("6 workers") && texts(work).contains("InventoryWorker"));
    }
}
