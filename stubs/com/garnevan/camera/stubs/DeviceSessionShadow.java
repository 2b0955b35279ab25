// Stands in for the camera device behind a CameraCaptureSession (Robolectric's session drops every
// request): it answers each submitted request a frame (33 ms) at a time on the request's handler,
// like a device, with onCaptureStarted, the images for its ImageReader targets and
// onCaptureCompleted carrying the 3A states and values that follow from the request.
package com.garnevan.camera.stubs;

import static android.hardware.camera2.CameraMetadata.*;

import android.content.Context;
import android.hardware.camera2.*;
import android.hardware.camera2.CameraCaptureSession.CaptureCallback;
import android.hardware.camera2.impl.CameraMetadataNative;
import android.hardware.camera2.impl.PhysicalCaptureResultInfo;
import android.hardware.camera2.params.ColorSpaceTransform;
import android.hardware.camera2.params.RggbChannelVector;
import android.os.*;
import android.view.Surface;
import java.util.*;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCaptureResult;
import org.robolectric.util.ReflectionHelpers;

@Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
public class DeviceSessionShadow extends ShadowCameraCaptureSessionImpl {
    private static volatile DeviceSessionShadow current; // the session that submitted last: older ones stop
    private static int sequences;

    @RealObject private CameraCaptureSession session;
    private final ArrayDeque<Job> stills = new ArrayDeque<>();
    private List<Job> repeating = new ArrayList<>();
    private int repeatIndex;
    private boolean closed;
    private int generation;
    private long lastFrameAt = -1;
    private long nextFrameNumber;
    private int afState = CONTROL_AF_STATE_INACTIVE;
    private int scanFrames = 3;
    private int precaptureFrames;
    private int aeFrames;

    private record Job(CaptureRequest request, CaptureCallback callback, Handler handler, int sequence,
            boolean still, boolean last) {
    }

    static void reset() {
        current = null;
        sequences = 0;
    }

    @Implementation
    @Override
    protected synchronized int setRepeatingRequest(CaptureRequest request, CaptureCallback callback, Handler handler) {
        Handler h = handlerOrOwn(handler);
        checkOpen();
        repeating = new ArrayList<>();
        repeating.add(new Job(request, callback, h, sequences + 1, false, false));
        repeatIndex = 0;
        CameraStandIn.lastRepeating = request;
        schedule();
        return ++sequences;
    }

    @Implementation
    @Override
    protected int capture(CaptureRequest request, CaptureCallback callback, Handler handler) {
        // A null request makes List.of throw NullPointerException here, while the platform session
        // throws IllegalArgumentException.
        return captureBurst(List.of(request), callback, handler);
    }

    @Implementation
    protected synchronized int captureBurst(List<CaptureRequest> requests, CaptureCallback callback, Handler handler) {
        Handler h = handlerOrOwn(handler);
        checkOpen();
        // An empty list is accepted here: nothing is queued, a new sequence id is still returned
        // and onCaptureSequenceCompleted never comes, whereas the platform session rejects an
        // empty burst with IllegalArgumentException.
        for (int i = 0; i < requests.size(); i++) {
            stills.add(new Job(requests.get(i), callback, h, sequences + 1, true, i == requests.size() - 1));
        }
        synchronized (CameraStandIn.stills) {
            CameraStandIn.stills.addAll(requests);
        }
        schedule();
        return ++sequences;
    }

    @Implementation
    protected synchronized void stopRepeating() {
        checkOpen();
        repeating = new ArrayList<>();
        schedule();
    }

    /** Drops pending captures and the repeating request. */
    @Implementation
    protected synchronized void abortCaptures() {
        checkOpen();
        stills.clear();
        stopRepeating();
    }

    @Implementation
    @Override
    protected void close() {
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
            generation++;
        }
        super.close();
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("Session has been closed; further changes are illegal.");
        }
        current = this;
    }

    private static Handler handlerOrOwn(Handler handler) { // null: the calling thread's looper, as on a device
        // On a thread without a looper, building the Handler fails here with a
        // NullPointerException, where the platform throws IllegalArgumentException for the missing
        // handler.
        return handler != null ? handler : new Handler(Looper.myLooper());
    }

    private boolean active() {
        return !closed && current == this && !(Boolean) ReflectionHelpers.getField(Shadow.extract(session.getDevice()), "closed");
    }

    /** Plans the next frame (lock held) on the handler of the request it answers; older plans lapse. */
    private void schedule() {
        int g = ++generation;
        Job next = !stills.isEmpty() ? stills.peek() : repeating.isEmpty() ? null : repeating.get(repeatIndex);
        if (next != null && active()) {
            long now = SystemClock.uptimeMillis();
            long at = lastFrameAt < 0 ? now + CameraStandIn.FRAME_MS : Math.max(now, lastFrameAt + CameraStandIn.FRAME_MS);
            next.handler().postDelayed(() -> frame(g, at), at - now);
        }
    }

    private void frame(int g, long plannedAt) {
        Job job;
        long frameNumber;
        synchronized (this) {
            if (g != generation || !active()) {
                return;
            }
            job = !stills.isEmpty() ? stills.poll() : repeating.get(repeatIndex);
            repeatIndex = job.still() ? repeatIndex : (repeatIndex + 1) % repeating.size();
            lastFrameAt = plannedAt;
            frameNumber = nextFrameNumber++;
        }
        CameraDevice device = session.getDevice();
        long timestamp = SystemClock.elapsedRealtimeNanos();
        CameraCharacteristics characteristics;
        try {
            characteristics = ((CameraManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CAMERA_SERVICE)).getCameraCharacteristics(device.getId());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        if (job.callback() != null) {
            job.callback().onCaptureStarted(session, job.request(), timestamp, frameNumber);
        }
        TotalCaptureResult result = answer(job, characteristics, device.getId(), frameNumber, timestamp);
        for (Surface target : job.request().getTargets()) {
            ReaderImageShadow.deliver(target, job.request(), result, frameNumber, timestamp);
        }
        CameraStandIn.frames.incrementAndGet();
        if (job.callback() != null) {
            job.callback().onCaptureCompleted(session, job.request(), result);
            if (job.last()) {
                job.callback().onCaptureSequenceCompleted(session, job.sequence(), frameNumber);
            }
        }
        synchronized (this) {
            if (g == generation) {
                schedule();
            }
        }
    }

    private static <T> T get(CaptureRequest request, CaptureRequest.Key<T> key, T otherwise) {
        T value = request.get(key);
        return value == null ? otherwise : value;
    }

    /** What the device reports for one request (unset modes count as the device's defaults). */
    private TotalCaptureResult answer(Job job, CameraCharacteristics c, String id, long frameNumber, long timestamp) {
        CaptureRequest r = job.request();
        boolean fixedFocus = c.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE) == 0f;
        boolean hasFlash = c.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        int afMode = get(r, CaptureRequest.CONTROL_AF_MODE, CONTROL_AF_MODE_AUTO);
        int afTrigger = get(r, CaptureRequest.CONTROL_AF_TRIGGER, CONTROL_AF_TRIGGER_IDLE);
        int aeMode = get(r, CaptureRequest.CONTROL_AE_MODE, CONTROL_AE_MODE_ON);
        int precapture = get(r, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
        int compensation = get(r, CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, 0);
        int flashMode = get(r, CaptureRequest.FLASH_MODE, FLASH_MODE_OFF);
        boolean awbOff = get(r, CaptureRequest.CONTROL_AWB_MODE, CONTROL_AWB_MODE_AUTO) == CONTROL_AWB_MODE_OFF;
        boolean autoFlash = aeMode == CONTROL_AE_MODE_ON_AUTO_FLASH || aeMode == CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE;
        boolean dark = CameraStandIn.dark;

        if (fixedFocus || afMode == CONTROL_AF_MODE_OFF || afMode == CONTROL_AF_MODE_EDOF) {
            afState = CONTROL_AF_STATE_INACTIVE;
        } else if (afTrigger == CONTROL_AF_TRIGGER_START) {
            afState = CONTROL_AF_STATE_FOCUSED_LOCKED;
        } else if (afTrigger == CONTROL_AF_TRIGGER_CANCEL) {
            afState = CONTROL_AF_STATE_INACTIVE;
            scanFrames = 3;
        } else if (afState != CONTROL_AF_STATE_FOCUSED_LOCKED) {
            boolean continuous = afMode == CONTROL_AF_MODE_CONTINUOUS_PICTURE || afMode == CONTROL_AF_MODE_CONTINUOUS_VIDEO;
            afState = !continuous ? CONTROL_AF_STATE_INACTIVE
                    : scanFrames-- > 0 ? CONTROL_AF_STATE_PASSIVE_SCAN : CONTROL_AF_STATE_PASSIVE_FOCUSED;
        }
        // Whenever focus is automatic the lens reports a fixed 2.5 diopters, not a distance that
        // depends on the scene as on a device.
        float focus = fixedFocus ? 0f : afMode == CONTROL_AF_MODE_OFF ? get(r, CaptureRequest.LENS_FOCUS_DISTANCE, 0f) : 2.5f;

        precaptureFrames = precapture == CONTROL_AE_PRECAPTURE_TRIGGER_START ? 2
                : precapture == CONTROL_AE_PRECAPTURE_TRIGGER_CANCEL ? 0 : precaptureFrames;
        int aeState = aeMode == CONTROL_AE_MODE_OFF ? CONTROL_AE_STATE_INACTIVE
                : Boolean.TRUE.equals(r.get(CaptureRequest.CONTROL_AE_LOCK)) ? CONTROL_AE_STATE_LOCKED
                : precaptureFrames-- > 0 ? CONTROL_AE_STATE_PRECAPTURE
                : aeFrames < 2 ? CONTROL_AE_STATE_SEARCHING
                : dark && hasFlash ? CONTROL_AE_STATE_FLASH_REQUIRED : CONTROL_AE_STATE_CONVERGED;
        precaptureFrames = Math.max(0, precaptureFrames);
        aeFrames++;
        boolean manual = aeMode == CONTROL_AE_MODE_OFF;
        // Auto exposure reports fixed values chosen by the dark flag instead of measured light.
        // ISO is 200 or 1600. The base time is 16.67 or 66.67 ms, doubled for every 6 compensation
        // steps and capped at one second: compensation 6 in daylight gives 33,333,334 ns.
        int iso = manual ? get(r, CaptureRequest.SENSOR_SENSITIVITY, 100) : dark ? 1600 : 200;
        long exposure = manual ? get(r, CaptureRequest.SENSOR_EXPOSURE_TIME, 16_666_667L)
                : Math.min(1_000_000_000L, (long) ((dark ? 66_666_667L : 16_666_667L) * Math.pow(2, compensation / 6.0)));

        int awbState = awbOff ? CONTROL_AWB_STATE_INACTIVE
                : Boolean.TRUE.equals(r.get(CaptureRequest.CONTROL_AWB_LOCK)) ? CONTROL_AWB_STATE_LOCKED
                : CONTROL_AWB_STATE_CONVERGED;
        RggbChannelVector gains = awbOff ? r.get(CaptureRequest.COLOR_CORRECTION_GAINS) : null;
        if (gains == null) { // gains of daylight at 5200 K
            gains = new RggbChannelVector(0.635f + 0.00020833f * 5200, 1f, 1f, 3.742039f - 0.00028783f * 5200);
        }
        ColorSpaceTransform transform = awbOff ? r.get(CaptureRequest.COLOR_CORRECTION_TRANSFORM) : null;
        if (transform == null) {
            transform = new ColorSpaceTransform(new int[] {1, 1, 0, 1, 0, 1, 0, 1, 1, 1, 0, 1, 0, 1, 0, 1, 1, 1});
        }

        boolean torch = hasFlash && flashMode == FLASH_MODE_TORCH;
        boolean fired = torch || hasFlash && job.still()
                && (flashMode == FLASH_MODE_SINGLE || aeMode == CONTROL_AE_MODE_ON_ALWAYS_FLASH || dark && autoFlash);
        CameraStandIn.torchLit |= torch;

        TotalCaptureResult result = new TotalCaptureResult(id, new CameraMetadataNative(), r, job.sequence(),
                frameNumber, null, 0, new PhysicalCaptureResultInfo[0]);
        ShadowCaptureResult s = Shadow.extract(result);
        s.set(CaptureResult.CONTROL_AF_STATE, afState);
        s.set(CaptureResult.LENS_FOCUS_DISTANCE, focus);
        s.set(CaptureResult.CONTROL_AE_STATE, aeState);
        s.set(CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION, compensation);
        s.set(CaptureResult.SENSOR_SENSITIVITY, iso);
        s.set(CaptureResult.SENSOR_EXPOSURE_TIME, exposure);
        s.set(CaptureResult.SENSOR_TIMESTAMP, timestamp);
        s.set(CaptureResult.CONTROL_AWB_STATE, awbState);
        s.set(CaptureResult.COLOR_CORRECTION_GAINS, gains);
        s.set(CaptureResult.COLOR_CORRECTION_TRANSFORM, transform);
        s.set(CaptureResult.FLASH_STATE, !hasFlash ? FLASH_STATE_UNAVAILABLE : fired ? FLASH_STATE_FIRED : FLASH_STATE_READY);
        s.set(CaptureResult.LENS_APERTURE, get(r, CaptureRequest.LENS_APERTURE,
                c.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES)[0]));
        s.set(CaptureResult.JPEG_ORIENTATION, get(r, CaptureRequest.JPEG_ORIENTATION, 0));
        if (r.get(CaptureRequest.JPEG_GPS_LOCATION) != null) {
            s.set(CaptureResult.JPEG_GPS_LOCATION, r.get(CaptureRequest.JPEG_GPS_LOCATION));
        }
        return result;
    }
}
