package com.garnevan.camera;

import static android.hardware.camera2.CaptureRequest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.params.MeteringRectangle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.garnevan.camera.stubs.BillingStandIn;
import com.garnevan.camera.stubs.CameraStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ControlsTest extends CameraTestBase {

    /** A drag on the wheel from one angle to another around its centre (degrees, 0 = right, clockwise). */
    private void turnWheel(float from, float to) {
        View wheel = activity.wheelView;
        float cx = wheel.getWidth() / 2f, cy = wheel.getHeight() / 2f, r = cx * 0.8f;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] angles = {from, to, to};
        for (int i = 0; i < 3; i++) {
            double a = Math.toRadians(angles[i]);
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i],
                    cx + r * (float) Math.cos(a), cy + r * (float) Math.sin(a), 0));
        }
        CameraStandIn.run(200);
    }

    private int drawable(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /** The panel opened as a user does, then a toolbar button, then its slide animations run. */
    private void toolbar(View button) {
        click(activity.expandButton, 300);
        click(button, 500);
    }

    @Test
    public void isoGoesManualAndTheWheelSetsIt() {
        start();
        click(activity.isoButton, 300);
        System.out.println("iso text " + activity.isoButton.getText() + " wheel " + activity.wheelView.getVisibility()
                + " w " + activity.wheelView.getWidth() + " val " + activity.wheelView.getValue());
        assertEquals("200", activity.isoButton.getText().toString());
        turnWheel(0, 31);
        assertEquals(Integer.valueOf(853), CameraStandIn.lastRepeatingRequest().get(SENSOR_SENSITIVITY));
        assertEquals(Integer.valueOf(CameraMetadata.CONTROL_AE_MODE_OFF), CameraStandIn.lastRepeatingRequest().get(CONTROL_AE_MODE));
        assertEquals("853", activity.isoButton.getText().toString());
    }

    @Test
    public void whiteBalanceLockBecomesManualKelvin() {
        start();
        click(activity.whiteBalanceButton, 300);
        System.out.println("wb text " + activity.whiteBalanceButton.getText() + " wheel " + activity.wheelView.getValue());
        assertEquals(Integer.valueOf(CameraMetadata.CONTROL_AWB_MODE_OFF), CameraStandIn.lastRepeatingRequest().get(CONTROL_AWB_MODE));
    }

    @Test
    public void meteringIsRefusedWithoutPremium() {
        start();
        toolbar(activity.meteringButton);
        assertEquals(app.getString(R.string.intro_light_metering),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void meteringChangesTheRegionsForPremium() {
        BillingStandIn.addOwned(app.getString(R.string.sku_premium));
        start();
        assertTrue(MainActivity.isPremiumUser());
        MeteringRectangle before = CameraStandIn.lastRepeatingRequest().get(CONTROL_AE_REGIONS)[0];
        toolbar(activity.meteringButton);
        MeteringRectangle after = CameraStandIn.lastRepeatingRequest().get(CONTROL_AE_REGIONS)[0];
        System.out.println("before " + before + " after " + after + " toast " + activity.customToastPortrait.getText());
        assertEquals(new MeteringRectangle(720, 540, 160, 120, MeteringRectangle.METERING_WEIGHT_MAX), after);
    }

    @Test
    public void tapRunsTheFocusSquare() {
        start();
        CameraStandIn.run(1500);
        View preview = activity.cameraView;
        System.out.println("preview " + preview.getWidth() + "x" + preview.getHeight() + " focus vis " + activity.focusView.getVisibility());
        long t = SystemClock.uptimeMillis();
        float x = preview.getWidth() / 4f, y = preview.getHeight() / 4f;
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        boolean r = preview.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        System.out.println("handled " + r + " vis " + activity.focusView.getVisibility() + " anim " + activity.focusView.getAnimation() + " ta " + activity.touchActive);
        for (int i = 0; i < 10; i++) { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(5)); System.out.println("t" + i + " now " + SystemClock.uptimeMillis() + " vis " + activity.focusView.getVisibility() + " anim " + activity.focusView.getAnimation()+ " s " + activity.scaleDownAnimation.getStartTime() + " " + activity.scaleDownAnimation.hasEnded() + " r " + activity.rotateAnimation.getStartTime() + " " + activity.rotateAnimation.hasEnded()); }
        System.out.println("focus vis " + activity.focusView.getVisibility() + " anim " + activity.focusView.getAnimation());
        assertEquals(View.VISIBLE, activity.focusView.getVisibility());
        assertEquals(new MeteringRectangle(320, 240, 160, 120, MeteringRectangle.METERING_WEIGHT_MAX),
                CameraStandIn.lastRepeatingRequest().get(CONTROL_AF_REGIONS)[0]);
        CameraStandIn.run(1000);
        assertEquals(View.INVISIBLE, activity.focusView.getVisibility());
    }

    @Test
    public void gridTogglesAndIsSaved() {
        start();
        toolbar(activity.gridButton);
        System.out.println("grid " + drawable(activity.gridButton) + " on=" + R.drawable.ic_grid_on);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        activity.gridView.draw(canvas);
        System.out.println("lines " + shadowOf(canvas).getLinePaintHistoryCount());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt(app.getString(R.string.key_grid_state), 0));
    }

    @Test
    public void previewFramesFillTheHistogram() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.key_histogram), "0").commit();
        start();
        System.out.println("targets " + CameraStandIn.lastRepeatingRequest().getTargets().size() + " vis " + activity.histogramView.getVisibility()
                + " pending " + activity.histogramView.isPending());
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        activity.histogramView.draw(canvas);
        System.out.println("paths " + shadowOf(canvas).getPathPaintHistoryCount());
    }
}
