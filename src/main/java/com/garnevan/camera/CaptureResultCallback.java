package com.garnevan.camera;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.ColorSpaceTransform;
import android.hardware.camera2.params.RggbChannelVector;

/**
 * Runs the photo-mode precapture state machine and reports focus, white balance, ISO and shutter
 * readings to the controls.
 */
class CaptureResultCallback extends CameraCaptureSession.CaptureCallback {
    final MainActivity activity;

    CaptureResultCallback(MainActivity activity) {
        this.activity = activity;
    }

    //Handle auto-focus and auto-exposure states, may be called by
    //onCaptureCompleted or onCaptureProgressed
    private void handlePrecaptureState(CaptureResult partialResult) {
        // focusState: 0 watches the flash need, 1 waits for AF, 4 checks AE, 2 waits for AE
        // readiness, 3 waits for precapture to end, 5 means capture has started. Any other value
        // does nothing.
        switch (activity.focusState) {
            case 0: {
                //remember whether the flash is required
                if (activity.flashMode == 2) {
                    // The flash decision is taken from the AE state only when flashMode is 2.
                    // A partial result without the AE state keeps the last decision.
                    Integer aeState = partialResult.get(CaptureResult.CONTROL_AE_STATE);
                    if (aeState != null) {
                        activity.flashRequired = aeState.intValue() == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED;
                    }
                }
                break;
            }
            case 1: {
                Integer afState = partialResult.get(CaptureResult.CONTROL_AF_STATE);
                // INACTIVE also counts as done, so a device that ignores the AF trigger still
                // moves on. A partial result without the AF state leaves the wait to later results.
                if (afState != null && (afState.intValue() == CaptureResult.CONTROL_AF_STATE_INACTIVE || CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState.intValue() ||
                        CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState.intValue())) {
                    //Auto-focus trigger is complete, check auto-exposure state
                    activity.focusState = 4;
                }
                // This goes to 4 rather than 3, so AE is checked before waiting on precapture.
                break;
            }
            case 2: {
                Integer aeState = partialResult.get(CaptureResult.CONTROL_AE_STATE);
                // A missing AE state counts as ready.
                if (aeState == null || aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED ||
                        aeState == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED) {
                    //Auto-exposure state is ready, wait for precapture to finish
                    activity.focusState = 3;
                }
                break;
            }
            case 3: {
                Integer aeState = partialResult.get(CaptureResult.CONTROL_AE_STATE);
                // Anything other than PRECAPTURE ends the wait. State 5 is set first, and 5 falls
                // to default, so later results cannot call captureStill again.
                if (aeState == null || aeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
                    //Auto-exposure precapture is over, ready to capture still
                    activity.focusState = 5;
                    activity.captureStill();
                }
                break;
            }
            case 4: {
                Integer aeState = partialResult.get(CaptureResult.CONTROL_AE_STATE);
                // Triggering does not change focusState here. A converged or missing AE state goes
                // straight to waiting in 3.
                if (aeState != null && aeState != CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                    //auto-exposure has not converged, trigger precapture
                    activity.triggerPrecapture();
                } else {
                    //wait for precapture to finish
                    activity.focusState = 3;
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
        // Partial results also drive the state machine, so a capture can start before the full
        // result arrives. This happens only in captureMode 0.
        if (activity.captureMode == 0) {
            handlePrecaptureState(partialResult);
        }
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        if (activity.captureMode == 0) {
            handlePrecaptureState(result);
        }

        //show the focus square while a passive scan is in progress
        if (result.get(CaptureResult.CONTROL_AF_STATE) != null) {
            // The square must also be idle. The runnable checks again on the UI thread, because an
            // animation may start in between.
            if (result.get(CaptureResult.CONTROL_AF_STATE) == CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN &&
                    activity.focusView.getAnimation() == null) {
                activity.runOnUiThread(new ResumeAnimationRunnable(this));
            }
        }

        //reflect focus distance to preview UI; a camera that leaves it out counts as focused at
        //infinity (0 diopters)
        Float focusDistance = result.get(CaptureResult.LENS_FOCUS_DISTANCE);
        float distance = focusDistance != null ? focusDistance : 0f;

        // afTriggered limits this to one lock per trigger. It is cleared at once, so later locked
        // results do not send the manual focus again.
        if (result.get(CaptureResult.CONTROL_AF_STATE) != null && activity.afTriggered) {
            if (result.get(CaptureResult.CONTROL_AF_STATE) == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED ||
                    result.get(CaptureResult.CONTROL_AF_STATE) == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED) {
                activity.afTriggered = false;
                activity.focusDistance = distance;

                //focus is locked, switch to manual focus at the found distance
                activity.setRequestValue(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_OFF);
                activity.setRequestValue(CaptureRequest.LENS_FOCUS_DISTANCE, activity.focusDistance);
                // Widgets are touched only through runOnUiThread, never directly from this
                // callback.
                activity.runOnUiThread(new ApplyFocusRunnable(this));
            }
        }

        // Red gain maps linearly to kelvin: 1.0 gives (1.0 - 0.635) / 0.00020833 ≈ 1752 K, and 2.0
        // gives ≈ 6552 K. The int cast truncates, and a gain below 0.635 gives a negative value.
        RggbChannelVector channelVector = result.get(CaptureResult.COLOR_CORRECTION_GAINS);
        ColorSpaceTransform transform = result.get(CaptureResult.COLOR_CORRECTION_TRANSFORM);

        //convert the red channel value to kelvin temperature value
        int temperature = (int) ((channelVector.getRed() - 0.63500000f) / 0.00020833f);

        //reflect white balance kelvin temperature to preview UI
        //fix white balance to the current value after it's locked
        if (result.get(CaptureResult.CONTROL_AWB_STATE) != null &&
                result.get(CaptureResult.CONTROL_AWB_STATE) == CaptureResult.CONTROL_AWB_STATE_LOCKED) {
            // The measured gains and transform are copied into the request and AWB is turned off.
            // Colour then stays at the measured value after the lock is released.
            activity.whiteBalanceKelvin = temperature;
            activity.setRequestValue(CaptureRequest.CONTROL_AWB_LOCK, false);
            activity.setRequestValue(CaptureRequest.CONTROL_AWB_MODE, CameraMetadata.CONTROL_AWB_MODE_OFF);
            activity.setRequestValue(CaptureRequest.COLOR_CORRECTION_MODE, CameraMetadata.COLOR_CORRECTION_MODE_TRANSFORM_MATRIX);
            activity.setRequestValue(CaptureRequest.COLOR_CORRECTION_TRANSFORM, transform);
            activity.setRequestValue(CaptureRequest.COLOR_CORRECTION_GAINS, channelVector);
            activity.runOnUiThread(new ApplyWhiteBalanceRunnable(this));

            // The preview restarts after the request values change.
            activity.startPreview();
        }

        // Exposure values are copied only when the ISO or shutter control is selected, but any AE
        // lock restarts the preview.
        int currentIso = result.get(CaptureResult.SENSOR_SENSITIVITY);
        long currentShutter = result.get(CaptureResult.SENSOR_EXPOSURE_TIME);
        //turn off auto ISO and/or auto exposure after it's locked
        if (result.get(CaptureResult.CONTROL_AE_STATE) == CaptureResult.CONTROL_AE_STATE_LOCKED) {
            //reflect ISO and shutter speed values to preview UI
            if (activity.isoButton.isSelected() || activity.shutterButton.isSelected()) {
                activity.isoValue = currentIso;
                activity.shutterNanos = currentShutter;

                // The AE lock is cleared and AE turned off, so the measured sensitivity and
                // exposure time stay in place.
                activity.setRequestValue(CaptureRequest.CONTROL_AE_LOCK, false);
                activity.setRequestValue(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_OFF);
                activity.setRequestValue(CaptureRequest.SENSOR_SENSITIVITY, activity.isoValue);
                activity.setRequestValue(CaptureRequest.SENSOR_EXPOSURE_TIME, activity.shutterNanos);
                activity.runOnUiThread(new ApplyIsoShutterRunnable(this));
            }
            activity.startPreview();
        }

        //update the control values every 10th frame
        if (result.getFrameNumber() % 10 == 0) {
            // This runs only on frame numbers divisible by 10 (0, 10, 20…). The values are passed
            // in, so the runnable shows this frame's readings.
            activity.runOnUiThread(new UpdateControlsRunnable(this, distance, temperature,
                    currentIso, currentShutter));
        }
    }

    /**
     * A failed capture leaves focusState and every control unchanged.
     */
    @Override
    public void onCaptureFailed(CameraCaptureSession session,
                                CaptureRequest request, CaptureFailure failure) {
    }

}
