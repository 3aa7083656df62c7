/*
 * Checks the launcher start of a new, unmanaged device: the launch intent resolves to
 * SplashScreenActivity, its window shows "ConnectEMM", and after a delay it starts TermsActivity
 * and finishes itself. Idling the main looper 2 s at a time brackets the delay: no start after 2
 * s, a start by 4 s.
 */
package br.com.ralvalio.connectemm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import br.com.ralvalio.connectemm.view.activities.SplashScreenActivity;
import br.com.ralvalio.connectemm.view.activities.TermsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** A new, unmanaged device: the splash shows the app's name and, after 3 s, the terms. */
    @Test
    public void launcherShowsSplashThenRoutesToTerms() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());

        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup();
        // AppStart.visibleTexts collects the strings shown under the decor view.
        assertTrue(AppStart.visibleTexts(splash.get().getWindow().getDecorView()).contains("ConnectEMM"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Nothing has been started yet at 2 s, so the delay is longer than that.
        assertNull(shadowOf(app).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(TermsActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself, so Back does not return to it.
        assertTrue(splash.get().isFinishing());
    }
}
