/*
 * Robolectric tests of still capture on the camera screen. Each test sets preferences or owned
 * SKUs first, calls start(), taps controls, then lets simulated time pass through
 * CameraStandIn.run so frames and camera callbacks run. Results are checked through the files
 * saved in the photo folder, fields of the activity, and the capture requests CameraStandIn
 * recorded. stills() keeps the recorded requests that carry a JPEG orientation, and result()
 * builds capture results holding only chosen keys, so CaptureResultCallback can be fed partial
 * data directly.
 */
package com.garnevan.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.impl.CameraMetadataNative;
import android.hardware.camera2.impl.PhysicalCaptureResultInfo;
import android.hardware.camera2.params.RggbChannelVector;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;

import com.garnevan.camera.stubs.BillingStandIn;
import com.garnevan.camera.stubs.CameraStandIn;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCaptureResult;

import java.io.File;
import java.util.List;

public class PhotoTest extends CameraTestBase {

    @Test
    public void startRunsThePreviewOfTheBackCamera() {
        start();
        assertEquals("0", CameraStandIn.openCameraId());
        assertNotNull(activity.captureSession);
        assertTrue(CameraStandIn.lastRepeatingRequest().getTargets().size() >= 1);
        // The repeating request's results reach the controls
        assertEquals("200", activity.isoButton.getText().toString());
        // Starting stores the front camera's supported sizes in a string set; 640x480 is among the
        // sizes CameraStandIn gives camera "1".
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
                .getStringSet(app.getString(R.string.key_front_camera_resolution_set), null).contains("640x480"));
    }

    @Test
    public void aPhotoEndsAsAJpegWithItsThumbnail() {
        start();
        // 3000 ms of simulated time covers the whole shot; afterwards exactly one non-empty IMG_
        // jpeg must exist, be lastPhotoFile, and pendingCaptures must be back to 0.
        click(activity.captureButton, 3000);
        File[] photos = saved(".jpg");
        assertEquals(1, photos.length);
        assertTrue(photos[0].getName().startsWith("IMG_") && photos[0].length() > 0);
        assertEquals(photos[0], activity.lastPhotoFile);
        assertEquals(0, activity.pendingCaptures);
        assertNotNull(activity.thumbView1.getDrawable());
        assertEquals(View.INVISIBLE, activity.blackView.getVisibility());
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(app).getBroadcastIntents().get(0).getAction());
        // The preview repeats again once the photo is taken
        assertEquals(Integer.valueOf(CaptureRequest.CONTROL_AF_TRIGGER_IDLE),
                CameraStandIn.lastRepeatingRequest().get(CaptureRequest.CONTROL_AF_TRIGGER));
    }

    @Test
    public void resultsLackingSomeKeysLeaveTheShotGoing() {
        // Flash state 2 selects auto flash, the mode whose partial results are examined below.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(app.getString(R.string.key_flash_state), 2).commit();
        start();
        // The callback is built directly and driven with hand-made results, passing null session
        // and request, so each key can be left out on purpose.
        CaptureResultCallback callback = new CaptureResultCallback(activity);
        callback.onCaptureProgressed(null, null, result()); // auto flash watches a partial without the AE state
        activity.triggerAutoFocus();
        callback.onCaptureProgressed(null, null, result()); // nor the AF state: focus is still awaited
        // After triggerAutoFocus, focusState stays 1 because no result carried an AF state.
        assertEquals(1, activity.focusState);
        // no focus distance (a fixed-focus camera) nor AWB state
        callback.onCaptureCompleted(null, null, result(CaptureResult.CONTROL_AE_STATE, CaptureResult.CONTROL_AE_STATE_CONVERGED,
                CaptureResult.COLOR_CORRECTION_GAINS, new RggbChannelVector(1.718f, 1f, 1f, 2.25f),
                CaptureResult.SENSOR_SENSITIVITY, 200, CaptureResult.SENSOR_EXPOSURE_TIME, 16_666_667L));
        // Then normal frames run for 3000 ms, and the shot must still end with one saved jpeg.
        CameraStandIn.run(3000);
        assertEquals(1, saved(".jpg").length);
    }

    @Test
    public void photosThatCannotBeWrittenAreNotShownAndFreeTheShutter() throws Exception {
        // Format 1 is JPEG plus RAW, the mode jpegPlusRawGivesAJpegAndADng reaches with one format
        // click.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(app.getString(R.string.key_format), 1).commit();
        new File(Environment.getExternalStorageDirectory(), "DCIM/AZCamera").createNewFile(); // no folder to write in
        start();
        click(activity.captureButton, 3000);
        // The still is still requested once, yet pendingCaptures must return to 0 and neither
        // lastPhotoFile nor lastDngFile may be set after the failed writes.
        assertEquals(1, stills().size());
        assertEquals(0, activity.pendingCaptures);
        assertNull(activity.lastPhotoFile);
        assertNull(activity.lastDngFile);
    }

    @Test
    public void theTimerCountsDownThenCaptures() {
        start();
        click(activity.expandButton, 500);
        click(activity.timerButton, 500);
        // One timer click from the default gives timerMode 3 and a toast naming the 3 s timer.
        assertEquals(3, activity.timerMode);
        assertEquals(app.getString(R.string.timer_3), activity.customToastPortrait.getText().toString());
        // performClick lets no time pass: the countdown shows "3" and no still has been requested
        // yet.
        activity.captureButton.performClick();
        assertEquals("3", activity.timerText.getText().toString());
        assertTrue(CameraStandIn.stillRequests().isEmpty());
        // The host runs each tick's animations through at once; the count still goes down to 1
        CameraStandIn.run(5000);
        // The text stays at the last count shown, "1", after the capture.
        assertEquals("1", activity.timerText.getText().toString());
        assertEquals(1, saved(".jpg").length);
    }

    @Test
    public void flashOnLightsTheTorchFirst() {
        start();
        click(activity.expandButton, 500);
        click(activity.flashButton, 500);
        click(activity.flashButton, 500);
        // Two flash clicks leave flashMode at 1, which is also saved under key_flash_state.
        assertEquals(1, activity.flashMode);
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt(app.getString(R.string.key_flash_state), 0));
        // After only 300 ms the torch has been lit but no still sent; the next 4000 ms finish the
        // shot.
        click(activity.captureButton, 300);
        assertTrue(CameraStandIn.wasTorchLit());
        assertTrue(stills().isEmpty());
        CameraStandIn.run(4000);
        assertEquals(1, saved(".jpg").length);
        CaptureRequest still = lastStill();
        // The still itself fires the flash once, with AE set to always flash.
        assertEquals(Integer.valueOf(CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH), still.get(CaptureRequest.CONTROL_AE_MODE));
        assertEquals(Integer.valueOf(CaptureRequest.FLASH_MODE_SINGLE), still.get(CaptureRequest.FLASH_MODE));
    }

    @Test
    public void autoFlashLightsTheTorchOnlyInTheDark() {
        // In the default bright scene auto flash lights no torch and the still's FLASH_MODE is
        // OFF; after setDark(true), 500 ms lets dark frames arrive before the second shot, which
        // must light the torch.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(app.getString(R.string.key_flash_state), 2).commit();
        start();
        click(activity.captureButton, 4000);
        assertFalse(CameraStandIn.wasTorchLit());
        assertEquals(Integer.valueOf(CaptureRequest.FLASH_MODE_OFF), lastStill().get(CaptureRequest.FLASH_MODE));
        CameraStandIn.setDark(true);
        CameraStandIn.run(500);
        click(activity.captureButton, 4000);
        assertTrue(CameraStandIn.wasTorchLit());
        assertEquals(2, saved(".jpg").length);
    }

    @Test
    public void jpegPlusRawGivesAJpegAndADng() {
        start();
        click(activity.expandButton, 500);
        click(activity.formatButton, 500);
        assertEquals(1, activity.formatMode);
        click(activity.captureButton, 3000);
        assertEquals(1, saved(".jpg").length);
        assertEquals(1, saved(".dng").length);
        assertEquals(saved(".dng")[0], activity.lastDngFile);
        assertEquals(saved(".jpg")[0], activity.lastPhotoFile);
        assertEquals(0, activity.pendingCaptures);
    }

    @Test
    public void rawOnlyTakesNoJpegAndShowsTheDngIcon() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(app.getString(R.string.key_format), 2).commit();
        start();
        click(activity.captureButton, 3000);
        assertEquals(0, saved(".jpg").length);
        assertEquals(1, saved(".dng").length);
        assertEquals(R.drawable.ic_dng_format, shadowOf(activity.thumbView1.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aThreeShotBracketTakesThreePhotosAroundTheCompensation() {
        // Owning premium before start makes isPremiumUser true, which bracketing needs (compare
        // theBracketButtonRefusesANonPremiumUser).
        BillingStandIn.addOwned("premium");
        start();
        assertTrue(MainActivity.isPremiumUser());
        click(activity.expandButton, 500);
        click(activity.bracketButton, 500);
        assertEquals(1, activity.bracketMode);
        click(activity.captureButton, 4000);
        assertEquals(3, saved(".jpg").length);
        // EV step 1 of Settings at 1/6 EV per step
        List<CaptureRequest> stills = stills();
        // With a 1 EV bracket step and 1/6 EV per compensation step, the three stills ask -6, 0
        // and +6 in order: 6 * (i - 1) for i = 0, 1, 2.
        for (int i = 0; i < 3; i++)
            assertEquals(Integer.valueOf(6 * (i - 1)), stills.get(i).get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION));
        // Five shots grey out the format button and show the notice until its OK
        click(activity.bracketButton, 500);
        assertFalse(activity.formatButton.isEnabled());
        // Tapping OK stores KEY_SHOW_EXPOSURE_BRACKETING_DIALOG as false.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE), 100);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("KEY_SHOW_EXPOSURE_BRACKETING_DIALOG", true));
    }

    @Test
    public void theBracketButtonRefusesANonPremiumUser() {
        start();
        click(activity.expandButton, 500);
        click(activity.bracketButton, 500);
        // Without premium, bracketMode stays 0 and a dialog is shown instead.
        assertEquals(0, activity.bracketMode);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void theVolumeKeyIsTheShutterOnlyWithThePremiumSetting() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.key_physical_button), true).commit();
        // The physical-button setting is on, yet the first press saves nothing because the user is
        // not premium.
        start();
        pressVolume();
        assertEquals(0, saved(".jpg").length);

        BillingStandIn.addOwned("premium");
        // finish() ends the first activity; install clears the recorded requests, frames and torch
        // flag and adds both cameras again before the second start, whose press must take a photo.
        activity.finish();
        CameraStandIn.install(app);
        start();
        pressVolume();
        assertEquals(1, saved(".jpg").length);
    }

    @Test
    public void geotaggingPutsTheLocationIntoTheStill() {
        BillingStandIn.addOwned("premium");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.key_geotagging), true).commit();
        // A simulated GPS fix at 48.85, 2.35; the still's JPEG_GPS_LOCATION must carry that
        // latitude within 1e-6.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.85);
        location.setLongitude(2.35);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
        start();
        click(activity.captureButton, 3000);
        assertEquals(48.85, lastStill().get(CaptureRequest.JPEG_GPS_LOCATION).getLatitude(), 1e-6);
    }

    /**
     * Volume-down key down then up, then 3000 ms for any capture it starts to finish.
     */
    private void pressVolume() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        CameraStandIn.run(3000);
    }

    /** The still captures among what the camera was sent: only they carry the JPEG orientation. */
    private static List<CaptureRequest> stills() {
        // stillRequests returns every capture and burst request in order; keeping those with
        // JPEG_ORIENTATION leaves the stills.
        List<CaptureRequest> stills = new java.util.ArrayList<>();
        for (CaptureRequest r : CameraStandIn.stillRequests())
            if (r.get(CaptureRequest.JPEG_ORIENTATION) != null)
                stills.add(r);
        return stills;
    }

    /** A result of the camera (frame 0) that carries only the given keys and values. */
    @SuppressWarnings("unchecked")
    private static TotalCaptureResult result(Object... keysAndValues) {
        // Built for camera "0" with empty metadata and the current repeating request, all counters
        // 0. The arguments come as key, value pairs: each even index is set to the value after it,
        // so an odd count would run past the array.
        TotalCaptureResult result = new TotalCaptureResult("0", new CameraMetadataNative(), CameraStandIn.lastRepeatingRequest(),
                0, 0, null, 0, new PhysicalCaptureResultInfo[0]);
        for (int i = 0; i < keysAndValues.length; i += 2)
            ((ShadowCaptureResult) Shadow.extract(result)).set((CaptureResult.Key<Object>) keysAndValues[i], keysAndValues[i + 1]);
        return result;
    }

    private static CaptureRequest lastStill() {
        // Last recorded still; throws when none was requested.
        return stills().get(stills().size() - 1);
    }
}
