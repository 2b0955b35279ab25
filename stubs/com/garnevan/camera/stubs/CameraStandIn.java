// Stands in for the phone's camera hardware: the back ("0") and front ("1") cameras that the camera
// service lists, with their characteristics; what they deliver is DeviceSessionShadow's and
// ReaderImageShadow's work. Also lets time pass as on a device, and tells tests what it was asked.
package com.garnevan.camera.stubs;

import static android.hardware.camera2.CameraCharacteristics.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.*;
import android.hardware.camera2.params.*;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Range;
import android.util.Rational;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

public final class CameraStandIn {
    static final long FRAME_MS = 33;
    static volatile boolean dark;
    static volatile boolean torchLit;
    static final AtomicInteger frames = new AtomicInteger();
    static volatile CaptureRequest lastRepeating;
    static final List<CaptureRequest> stills = new ArrayList<>();

    private CameraStandIn() {
    }

    /** Puts back camera "0" and front camera "1" into the camera service; forgets all earlier state. */
    public static void install(Context context) {
        dark = false;
        torchLit = false;
        frames.set(0);
        lastRepeating = null;
        synchronized (stills) {
            stills.clear();
        }
        DeviceSessionShadow.reset();
        ReaderImageShadow.reset();
        ShadowCameraManager service = shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE));
        for (String id : new String[] {"0", "1"}) {
            try {
                service.removeCamera(id);
            } catch (RuntimeException notYetThere) {
                // first install in this test
            }
            service.addCamera(id, camera(id.equals("0")));
        }
    }

    private static CameraCharacteristics camera(boolean back) {
        // format (HAL code), then width, height pairs: JPEG (BLOB), RAW_SENSOR, YUV_420_888, PRIVATE
        int[][] outputs = back
                ? new int[][] {{0x21, 1600, 1200, 1280, 720, 640, 480}, {0x20, 1600, 1200}, {0x23, 320, 240},
                    {0x22, 1920, 1080, 1280, 720, 640, 480}}
                : new int[][] {{0x21, 1280, 960, 640, 480}, {0x23, 320, 240}, {0x22, 1920, 1080, 1280, 720, 640, 480}};
        List<StreamConfiguration> configs = new ArrayList<>();
        List<StreamConfigurationDuration> durations = new ArrayList<>();
        for (int[] o : outputs) {
            for (int i = 1; i < o.length; i += 2) {
                configs.add(new StreamConfiguration(o[0], o[i], o[i + 1], false));
                durations.add(new StreamConfigurationDuration(o[0], o[i], o[i + 1], FRAME_MS * 1_000_000));
            }
        }
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics s = shadowOf(c);
        s.set(SCALER_STREAM_CONFIGURATION_MAP, new StreamConfigurationMap(configs.toArray(new StreamConfiguration[0]),
                durations.toArray(new StreamConfigurationDuration[0]), new StreamConfigurationDuration[0],
                null, null, null, null, null, null, null, null, null, null, null, null, null, null, false));
        Rect sensor = back ? new Rect(0, 0, 1600, 1200) : new Rect(0, 0, 1280, 960);
        s.set(LENS_FACING, back ? LENS_FACING_BACK : LENS_FACING_FRONT);
        s.set(SENSOR_ORIENTATION, back ? 90 : 270);
        s.set(REQUEST_AVAILABLE_CAPABILITIES, back ? new int[] {0, 1, 2, REQUEST_AVAILABLE_CAPABILITIES_RAW} : new int[] {0});
        s.set(SENSOR_INFO_SENSITIVITY_RANGE, new Range<>(100, 3200));
        s.set(SENSOR_INFO_EXPOSURE_TIME_RANGE, new Range<>(100_000L, 1_000_000_000L));
        s.set(CONTROL_AE_COMPENSATION_RANGE, new Range<>(-12, 12));
        s.set(CONTROL_AE_COMPENSATION_STEP, new Rational(1, 6));
        s.set(LENS_INFO_MINIMUM_FOCUS_DISTANCE, back ? 10f : 0f);
        s.set(CONTROL_AVAILABLE_EFFECTS, new int[] {0, 1, 2});
        s.set(SENSOR_INFO_ACTIVE_ARRAY_SIZE, sensor);
        s.set(SENSOR_INFO_PIXEL_ARRAY_SIZE, new android.util.Size(sensor.width(), sensor.height()));
        s.set(SENSOR_INFO_TIMESTAMP_SOURCE, SENSOR_INFO_TIMESTAMP_SOURCE_REALTIME);
        s.set(LENS_INFO_AVAILABLE_APERTURES, new float[] {back ? 1.8f : 2.2f});
        s.set(FLASH_INFO_AVAILABLE, back);
        return c;
    }

    /** A dark scene makes auto-flash report FLASH_REQUIRED (and raises auto ISO/exposure); default bright. */
    public static void setDark(boolean isDark) {
        dark = isDark;
    }

    /** The repeating request running now (or last), or null. */
    public static CaptureRequest lastRepeatingRequest() {
        return lastRepeating;
    }

    /** Every capture/captureBurst request submitted since install, in order. */
    public static List<CaptureRequest> stillRequests() {
        synchronized (stills) {
            return new ArrayList<>(stills);
        }
    }

    /** Whether a frame was taken with FLASH_MODE TORCH on a camera with a flash. */
    public static boolean wasTorchLit() {
        return torchLit;
    }

    /** Frames (capture results) delivered since install. */
    public static int framesDelivered() {
        return frames.get();
    }

    /** Id of the camera opened last, or null once it is closed (or none was opened). */
    public static String openCameraId() {
        CameraDevice device = ReflectionHelpers.getStaticField(ShadowCameraManager.class, "lastDevice");
        return device == null || (Boolean) ReflectionHelpers.getField(Shadow.extract(device), "closed")
                ? null : device.getId();
    }

    /**
     * Lets ms of Robolectric time pass. The clock moves from one due message to the next (of the
     * main looper or any live background looper, such as the camera's frames every 33 ms); at each
     * stop the main looper and all background loopers run until all of them are idle.
     */
    public static void run(long ms) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + ms;
        while (true) {
            settle(main);
            long now = SystemClock.uptimeMillis();
            if (now >= end) {
                return;
            }
            long next = end;
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (running(looper)) {
                    long due = shadowOf(looper).getNextScheduledTaskTime().toMillis();
                    next = due > now && due < next ? due : next;
                }
            }
            main.idleFor(Duration.ofMillis(next - now));
        }
    }

    private static boolean running(Looper looper) {
        return looper.getThread().isAlive() && !(Boolean) ReflectionHelpers.getField(looper.getQueue(), "mQuitting");
    }

    private static void settle(ShadowLooper main) {
        // idle() on a background looper returns once it has run what is due (including the message
        // in hand); done when two passes in a row find every looper idle.
        for (int round = 0, quiet = 0; round < 100 && quiet < 2; round++) {
            main.idle();
            boolean idle = true;
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && running(looper)) {
                    idle &= shadowOf(looper).isIdle();
                    shadowOf(looper).idle();
                }
            }
            quiet = idle && main.isIdle() ? quiet + 1 : 0;
        }
    }
}
