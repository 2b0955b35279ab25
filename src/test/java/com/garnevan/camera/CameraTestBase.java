/*
 * Shared setup for the Robolectric camera-screen tests. Before each test it grants the permissions
 * the app asks for, makes the DCIM folder, installs CameraStandIn and BillingStandIn, and resets
 * MainActivity's static premium and billing flags so no test inherits another's purchase. start
 * then builds the activity and gives the camera view a surface. start and click advance
 * CameraStandIn's time, so work queued by a tap or by the camera opening has run before the
 * assertions.
 */
package com.garnevan.camera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.view.View;

import com.garnevan.camera.stubs.BillingStandIn;
import com.garnevan.camera.stubs.CameraStandIn;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

/** The host's part for camera-screen tests: permissions, DCIM, the stand-ins, the preview surface. */
@RunWith(RobolectricTestRunner.class)
public abstract class CameraTestBase {
    Application app;
    MainActivity activity;

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.INTERNET);
        new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
        CameraStandIn.install(app);
        BillingStandIn.install(app);
        // These flags are static, so without this reset they would carry over from an earlier
        // test.
        MainActivity.premiumUser = false;
        MainActivity.billingReady = false;
    }

    /** Starts the camera screen; the preview's surface comes up as the window shows. */
    MainActivity start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The surface is set and the listener called by hand, so the camera opens as it would when
        // the window's surface appears.
        SurfaceTexture texture = new SurfaceTexture(0);
        activity.cameraView.setSurfaceTexture(texture);
        activity.cameraView.getSurfaceTextureListener().onSurfaceTextureAvailable(texture,
                activity.cameraView.getWidth(), activity.cameraView.getHeight());
        // Lets the camera's queued work run for 500 ms before the test looks at it.
        CameraStandIn.run(500);
        return activity;
    }

    /** A user's tap, then time passes. */
    void click(View view, long ms) {
        view.performClick();
        CameraStandIn.run(ms);
    }

    /** Saved files of the camera ending in suffix, oldest first. */
    static File[] saved(String suffix) {
        // listFiles returns null when the folder does not exist yet; that case becomes an empty
        // array. Sorting is by path, so the file names decide the order.
        File[] files = new File(Environment.getExternalStorageDirectory(), "DCIM/AZCamera")
                .listFiles((dir, name) -> name.endsWith(suffix));
        files = files == null ? new File[0] : files;
        Arrays.sort(files);
        return files;
    }
}
