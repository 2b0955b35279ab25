/*
 * Robolectric tests of the camera screen as a whole: opening and closing the settings panel,
 * stepping through the tutorial, the crash handler's error screen, and the analytics hit sent when
 * a photo is taken. Analytics hits are caught by a shadow of Tracker that queues copies of them.
 * nextHit waits for the next one, since hits may be sent from another thread. Each test uses
 * CameraTestBase's start and click, which advance CameraStandIn's time.
 */
package com.garnevan.camera;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class AppTest extends CameraTestBase {

    /** Google Analytics' tracker, recording the hits it is given instead of sending them. */
    @Implements(Tracker.class)
    public static class TrackerShadow {
        /**
         * Static, so it is shared across tests; the analytics tests clear it first so they cannot
         * pick up a hit from an earlier test.
         */
        static final BlockingQueue<Map<String, String>> hits = new LinkedBlockingQueue<>();

        @Implementation
        protected void send(Map<String, String> hit) {
            // A copy is stored, so later changes to the caller's map do not alter the recorded
            // hit.
            hits.add(new HashMap<>(hit));
        }
    }

    /** The next hit sent, from whichever thread sends it. */
    private static Map<String, String> nextHit() throws InterruptedException {
        // Waits up to ten seconds, and on timeout fails the test with a message instead of
        // returning null.
        Map<String, String> hit = TrackerShadow.hits.poll(10, TimeUnit.SECONDS);
        assertNotNull("no analytics hit sent", hit);
        return hit;
    }

    @Test
    public void settingsPanelOpensAndCloses() {
        start();
        click(activity.expandButton, 300);
        assertEquals(View.VISIBLE, activity.settingsLayout.getVisibility());
        assertEquals(View.INVISIBLE, activity.expandButton.getVisibility());
        // Besides its own action, the compensation button is expected to collapse the panel and
        // bring the expand button back.
        click(activity.compensationButton, 300); // a control collapses the panel
        assertEquals(View.INVISIBLE, activity.settingsLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.expandButton.getVisibility());
        click(activity.settingsButton, 100);
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tutorialStepsToTheEndOnlyOnce() {
        start();
        Button next = activity.showcaseView.findViewById(com.github.amlcurran.showcaseview.R.id.showcase_button);
        // Six taps on the showcase button reach the last step, whose button reads the start text;
        // the seventh tap closes the tutorial.
        for (int step = 0; step < 6; step++)
            click(next, 100);
        assertEquals(app.getString(R.string.start), next.getText().toString());
        assertTrue(activity.showcaseView.isShowing());
        click(next, 500);
        assertFalse(activity.showcaseView.isShowing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.key_tutorial_finished), false));
        // A fresh activity finds the finished flag saved and builds no showcase at all.
        assertNull(Robolectric.buildActivity(MainActivity.class).create().get().showcaseView);
    }

    @Test
    @Config(shadows = TrackerShadow.class, instrumentedPackages = "com.google.android.gms.analytics")
    public void crashOpensTheErrorScreenWhichReportsAndCloses() throws InterruptedException {
        TrackerShadow.hits.clear();
        // Calls the installed default handler directly with a made-up exception, as a crash on
        // this thread would.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ErrorActivity.class.getName(), intent.getComponent().getClassName());
        String report = intent.getStringExtra(ErrorActivity.KEY_ERROR_REPORT);
        // The report arrives as an intent extra and starts with the exception's toString; the
        // report is passed to assertTrue so a failure shows it.
        assertTrue(report, report.startsWith("java.lang.IllegalStateException: boom"));

        ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class, intent).setup().get();
        Map<String, String> hit = nextHit();
        // The same report text is sent as custom dimension 15 of a CRASH event.
        assertEquals("CRASH", hit.get("&ec"));
        assertEquals(report, hit.get("&cd15"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.error_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the click's work run before the test checks that the
        // activity is finishing.
        shadowOf(getMainLooper()).idle();
        assertTrue(error.isFinishing());
    }

    @Test
    @Config(shadows = TrackerShadow.class, instrumentedPackages = "com.google.android.gms.analytics")
    public void photoSendsItsAnalyticsEvent() throws InterruptedException {
        TrackerShadow.hits.clear();
        start();
        click(activity.captureButton, 100);
        Map<String, String> hit = nextHit();
        // &ec and &ea are the event's category and action; the &cd keys are custom dimensions,
        // here the camera id, flash, format, size and bracketing of the capture.
        assertEquals("MANUAL CAMERA", hit.get("&ec"));
        assertEquals("Take picture", hit.get("&ea"));
        assertEquals("0", hit.get("&cd6")); // camera id
        assertEquals("Off", hit.get("&cd7")); // flash
        assertEquals("jpg", hit.get("&cd10"));
        assertEquals("1600x1200", hit.get("&cd12"));
        assertEquals("off", hit.get("&cd16")); // bracketing
    }
}
