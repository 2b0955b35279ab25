/*
 * Robolectric tests of the camera screen's camera-switch, photo/video mode and video recording
 * controls. Each test calls start(), taps controls with click and a time in ms, then checks the
 * opened camera id, saved preferences, button icons and visibility, and the MediaRecorder shadow's
 * state. CameraStandIn supplies back camera "0" and front camera "1" and keeps the last repeating
 * request, so tests can read what the activity asked of the camera.
 */
package com.garnevan.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaRecorder;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;

import com.garnevan.camera.stubs.CameraStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

public class ModeTest extends CameraTestBase {

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Reads which drawable resource the button's image was created from, through its Robolectric
     * shadow, so it can be compared with R.drawable ids.
     */
    private static int icon(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /** What the capture button draws. */
    private String drawnCaptureButton() {
        // Draws the button onto an offscreen 300x300 bitmap; ShadowCanvas.visualize returns a text
        // account of the draw calls, which names drawn drawables as drawable/<name> for the tests
        // to search.
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        activity.captureButton.draw(canvas);
        return ShadowCanvas.visualize(canvas);
    }

    @Test
    public void switchReopensTheFrontCameraAndSavesIt() {
        start();
        // start() opens back camera "0"; a single switch click must reopen as "1" and store that
        // id as a string.
        assertEquals("0", CameraStandIn.openCameraId());
        click(activity.switchButton, 1000);
        assertEquals("1", CameraStandIn.openCameraId());
        assertEquals("1", prefs().getString(app.getString(R.string.key_camera_id), null));
        assertEquals(R.drawable.ic_camera_front, icon(activity.switchButton));
        assertFalse(activity.focusButton.isEnabled()); // the front camera's focus is fixed
        // Counting frames before and after 300 ms of simulated time shows the front camera's
        // preview runs; at 33 ms a frame several frames arrive, and at least one more is needed.
        int frames = CameraStandIn.framesDelivered();
        CameraStandIn.run(300);
        assertTrue(CameraStandIn.framesDelivered() > frames);
    }

    @Test
    public void modeToggleHidesPhotoControlsAndIsSaved() {
        start();
        // The five photo-only controls must all be GONE in video mode and VISIBLE again once photo
        // mode returns.
        View[] photoOnly = {activity.flashButton, activity.bracketButton, activity.formatButton,
                activity.meteringButton, activity.timerButton};
        click(activity.modeButton, 500);
        for (View v : photoOnly)
            assertEquals(View.GONE, v.getVisibility());
        assertEquals(R.drawable.ic_camera_alt, icon(activity.modeButton));
        // key_photo_video holds 1 for video and 0 for photo; each getInt default is the opposite
        // value, so a key that was never written fails the check instead of passing by default.
        assertEquals(1, prefs().getInt(app.getString(R.string.key_photo_video), 0));
        click(activity.modeButton, 500);
        for (View v : photoOnly)
            assertEquals(View.VISIBLE, v.getVisibility());
        assertEquals(0, prefs().getInt(app.getString(R.string.key_photo_video), 1));
    }

    @Test
    public void recordingGoesThroughTheRecorder() {
        // Saving video mode before start makes the activity open in video mode, so the capture
        // button first draws the videocam icon.
        prefs().edit().putInt(app.getString(R.string.key_photo_video), 1).commit();
        start();
        assertTrue(drawnCaptureButton().contains("drawable/ic_videocam"));
        click(activity.captureButton, 500);
        // mediaRecorder is read by reflection; its Robolectric shadow reports state, video size
        // and output path.
        MediaRecorder recorder = ReflectionHelpers.getField(activity, "mediaRecorder");
        ShadowMediaRecorder shadow = shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        assertEquals(1920, shadow.getVideoWidth());
        assertEquals(1080, shadow.getVideoHeight());
        // The path is also the failure message, so a mismatch shows it; it must sit in
        // DCIM/AZCamera, be named VID_ plus digits and underscores, and end in .mp4.
        assertTrue(shadow.getOutputPath(), shadow.getOutputPath().matches(".*/DCIM/AZCamera/VID_[0-9_]+\\.mp4"));
        assertEquals(2, CameraStandIn.lastRepeatingRequest().getTargets().size()); // preview and recorder
        assertTrue(drawnCaptureButton().contains("drawable/ic_stop"));

        // The second click stops recording: the recorder is released, the file becomes
        // lastVideoFile, the repeating request drops back to the preview alone and the icon
        // returns to videocam.
        click(activity.captureButton, 500);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
        assertEquals(shadow.getOutputPath(), activity.lastVideoFile.getPath());
        assertEquals(1, CameraStandIn.lastRepeatingRequest().getTargets().size());
        assertTrue(drawnCaptureButton().contains("drawable/ic_videocam"));

        click(activity.thumbView1, 100); // the video opens in a player
        // The thumbnail click must have started ACTION_VIEW on the file URI with type video/mp4.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(activity.lastVideoFile), intent.getData());
        assertEquals("video/mp4", intent.getType());
    }
}
