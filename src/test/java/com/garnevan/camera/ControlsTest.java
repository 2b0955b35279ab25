/*
 * Robolectric tests of the camera controls, checked through the last repeating capture request
 * CameraStandIn received and through the views' state. They cover ISO and white balance locking
 * into manual values set by the wheel, light metering with and without premium, tap-to-focus, the
 * grid and the histogram. touch replays a finger as timed motion events, and turnWheel turns that
 * into a drag around the wheel's centre. draw renders a view to a bitmap so the shadow canvas can
 * be asked what was drawn.
 */
package com.garnevan.camera;

import static android.hardware.camera2.CaptureRequest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.garnevan.camera.stubs.BillingStandIn;
import com.garnevan.camera.stubs.CameraStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

public class ControlsTest extends CameraTestBase {

    /** A finger down, moved and up on view at (x, y) points. */
    private static void touch(View view, float... xy) {
        long t = SystemClock.uptimeMillis();
        // Points come in pairs, so there are xy.length / 2 events: the first is DOWN, the last is
        // UP and any between are MOVE. With two points, a tap, there is no MOVE.
        int last = xy.length / 2 - 1;
        for (int i = 0; i <= last; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == last ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Events share one down time and are 20 ms apart, so they form a single gesture.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, xy[2 * i], xy[2 * i + 1], 0));
        }
        CameraStandIn.run(200);
    }

    /** Drags round the wheel's centre from 0 degrees (right) clockwise to the given angle. */
    private void turnWheel(double degrees) {
        // r is 80% of the half-width, so the finger stays inside the wheel: for a 200-pixel view,
        // c is 100 and r is 80.
        float c = activity.wheelView.getWidth() / 2f, r = c * 0.8f, a = (float) Math.toRadians(degrees);
        float x = c + r * (float) Math.cos(a), y = c + r * (float) Math.sin(a);
        // Goes down at angle 0, right of centre, moves to the target and lifts there;
        // WheelTouchListener adds the shorter-way difference on that single move.
        touch(activity.wheelView, c + r, c, x, y, x, y);
    }

    private MeteringRectangle region(CaptureRequest.Key<MeteringRectangle[]> key) {
        // Only the first rectangle of the region array is compared.
        return CameraStandIn.lastRepeatingRequest().get(key)[0];
    }

    private static Canvas draw(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return canvas;
    }

    @Test
    public void isoLocksThenTheWheelSetsIt() {
        start();
        click(activity.isoButton, 300);
        // the AE lock's reading becomes the manual value, on the wheel (100..3200 by doubling)
        assertEquals("200", activity.isoButton.getText().toString());
        assertEquals(View.VISIBLE, activity.wheelView.getVisibility());
        turnWheel(31); // from 200 (15 degrees) to 46: 800 sits at 45, 1600 at 60, so 800 + 800 / 15
        assertEquals(Integer.valueOf(853), CameraStandIn.lastRepeatingRequest().get(SENSOR_SENSITIVITY));
        assertEquals(Integer.valueOf(CONTROL_AE_MODE_OFF), CameraStandIn.lastRepeatingRequest().get(CONTROL_AE_MODE));
        assertEquals("853", activity.isoButton.getText().toString());
        // A single-entry range (ISO 100 only) parks the wheel at its end, which reads that entry
        activity.wheelView.setRangeValues(2, 100, 100);
        activity.wheelView.setValue(100);
        assertEquals(100, activity.wheelView.getValue(), 0);
    }

    @Test
    public void whiteBalanceLockBecomesManualKelvin() {
        start();
        click(activity.whiteBalanceButton, 300);
        assertEquals("5200K", activity.whiteBalanceButton.getText().toString());
        // The wheel's value is a float and may land a fraction away, so one kelvin of tolerance is
        // allowed.
        assertEquals(5200, activity.wheelView.getValue(), 1);
        assertEquals(Integer.valueOf(CONTROL_AWB_MODE_OFF), CameraStandIn.lastRepeatingRequest().get(CONTROL_AWB_MODE));
        assertEquals(1.718, CameraStandIn.lastRepeatingRequest().get(COLOR_CORRECTION_GAINS).getRed(), 0.001);
    }

    @Test
    public void meteringIsRefusedWithoutPremium() {
        start();
        click(activity.expandButton, 300);
        click(activity.meteringButton, 500);
        assertEquals(app.getString(R.string.intro_light_metering),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Without premium, the AE region stays the full 1600 by 1200 frame at weight 1, the same
        // as matrix metering.
        assertEquals(new MeteringRectangle(0, 0, 1600, 1200, 1), region(CONTROL_AE_REGIONS));
    }

    @Test
    public void meteringSetsTheRegionsForPremium() {
        // The premium SKU is owned in BillingStandIn before start, so the activity's inventory
        // query finds it.
        BillingStandIn.addOwned(app.getString(R.string.sku_premium));
        start();
        assertEquals(new MeteringRectangle(0, 0, 1600, 1200, 1), region(CONTROL_AE_REGIONS)); // matrix
        click(activity.expandButton, 300);
        click(activity.meteringButton, 500);
        // Spot metering is a 160 by 120 rectangle, a tenth of each side, centred at (800, 600)
        // with the top weight of 1000: 800 - 80 = 720 and 600 - 60 = 540.
        assertEquals(new MeteringRectangle(720, 540, 160, 120, 1000), region(CONTROL_AE_REGIONS)); // spot
        assertEquals(app.getString(R.string.metering_spot), activity.customToastPortrait.getText().toString());
        // 0 is the saved spot state; the default of 2 makes the assertion fail if nothing was
        // written.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt(app.getString(R.string.key_metering_state), 2));
    }

    @Test
    public void tapRunsTheFocusSquare() {
        start();
        // With a frame delay, animations step as run advances time, so the scale-down can be
        // caught partway through.
        ShadowChoreographer.setPostFrameCallbackDelay(16); // frames as time passes, not all at once
        float x = activity.cameraView.getWidth() / 4f, y = activity.cameraView.getHeight() / 4f;
        touch(activity.cameraView, x, y, x, y);
        assertEquals(View.VISIBLE, activity.focusView.getVisibility());
        // The focus square is centred on the tap.
        assertEquals(x - activity.focusView.getWidth() / 2f, activity.focusView.getX(), 0.5);
        assertSame(activity.scaleDownAnimation, activity.focusView.getAnimation());
        assertTrue(activity.scaleDownAnimation.hasStarted() && !activity.scaleDownAnimation.hasEnded());
        // A tap a quarter of the way in gives a 160 by 120 region centred on (400, 300) of the
        // 1600 by 1200 frame: 400 - 80 = 320 and 300 - 60 = 240.
        assertEquals(new MeteringRectangle(320, 240, 160, 120, 1000), region(CONTROL_AF_REGIONS));
        // 2.5 s lets the rotation finish and the square hide, which clears its animation.
        CameraStandIn.run(2500);
        assertTrue(activity.rotateAnimation.hasEnded());
        assertEquals(View.INVISIBLE, activity.focusView.getVisibility());
        assertNull(activity.focusView.getAnimation());
    }

    @Test
    public void gridTogglesAndIsSaved() {
        start();
        // Nothing is drawn while the grid is off; once it is on, four lines are drawn.
        assertEquals(0, shadowOf(draw(activity.gridView)).getLinePaintHistoryCount());
        click(activity.expandButton, 300);
        click(activity.gridButton, 500);
        assertEquals(R.drawable.ic_grid_on, shadowOf(activity.gridButton.getDrawable()).getCreatedFromResId());
        assertEquals(4, shadowOf(draw(activity.gridView)).getLinePaintHistoryCount());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt(app.getString(R.string.key_grid_state), 0));
    }

    @Test
    public void previewFramesFillTheHistogram() {
        // commit writes synchronously, so the setting is in place before start reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.key_histogram), "0").commit();
        start();
        assertEquals(View.VISIBLE, activity.histogramView.getVisibility());
        assertEquals(2, CameraStandIn.lastRepeatingRequest().getTargets().size()); // preview and YUV frames
        // isPending is true while a frame's histogram waits to be drawn; drawing clears it, and
        // the next frame sets it again.
        assertTrue(activity.histogramView.isPending());
        assertTrue(shadowOf(draw(activity.histogramView)).hasDrawnPath());
        assertFalse(activity.histogramView.isPending());
        CameraStandIn.run(100);
        assertTrue(activity.histogramView.isPending()); // the next frame's histogram
    }
}
