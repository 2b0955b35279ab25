/*
 * Sets up the preview once a capture session is configured. Each manual control that is not on
 * auto writes its value into the activity's request through setRequestValue. The callback then
 * applies metering regions, stores the session on the activity and starts the preview. Nothing
 * happens when the activity has no camera device, and a failed configuration is only logged.
 */
package com.garnevan.camera;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.RggbChannelVector;
import android.util.Log;

class PreviewSessionCallback extends CameraCaptureSession.StateCallback {
    final MainActivity activity;

    PreviewSessionCallback(MainActivity parent) {
        this.activity = parent;
    }

    @Override
    public void onConfigured(CameraCaptureSession session) {
        // If cameraDevice is null, the session is neither stored nor used to start a preview.
        if (this.activity.cameraDevice != null) {
            Log.i("Camera_MainActivity", "mPreviewSessionCallback onConfigured");
            if (!this.activity.focusButton.isAuto()) {
                this.activity.setRequestValue(CaptureRequest.LENS_FOCUS_DISTANCE, this.activity.focusDistance);
                // AF must be off for LENS_FOCUS_DISTANCE to apply.
                this.activity.setRequestValue(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_OFF);
            }
            if (!this.activity.whiteBalanceButton.isAuto()) {
                // Red and blue gains as linear functions of the chosen white balance value
                RggbChannelVector vector = new RggbChannelVector(0.635f + (0.00020833f * this.activity.whiteBalanceKelvin), 1.0f, 1.0f, 3.742039f + (-0.00028783f * this.activity.whiteBalanceKelvin));
                // With AWB off and color correction in transform-matrix mode, the camera uses the
                // explicit gains below instead of its own.
                this.activity.setRequestValue(CaptureRequest.CONTROL_AWB_MODE, CameraMetadata.CONTROL_AWB_MODE_OFF);
                this.activity.setRequestValue(CaptureRequest.COLOR_CORRECTION_MODE, CameraMetadata.COLOR_CORRECTION_MODE_TRANSFORM_MATRIX);
                this.activity.setRequestValue(CaptureRequest.COLOR_CORRECTION_GAINS, vector);
            }
            // Manual ISO or manual shutter alone turns auto exposure off. Both values are then
            // sent from the activity, even when one of the two buttons is on auto.
            if (!this.activity.isoButton.isAuto() || !this.activity.shutterButton.isAuto()) {
                this.activity.setRequestValue(CaptureRequest.SENSOR_SENSITIVITY, this.activity.isoValue);
                this.activity.setRequestValue(CaptureRequest.SENSOR_EXPOSURE_TIME, this.activity.shutterNanos);
                this.activity.setRequestValue(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_OFF);
            }
            if (!this.activity.compensationButton.isAuto()) {
                this.activity.setRequestValue(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, this.activity.exposureCompensation);
            }
            // An effectIndex of -1 means none is chosen yet. It is set to the first available
            // effect equal to 0 (CONTROL_EFFECT_MODE_OFF), but no effect mode is set in this pass,
            // and if no such entry exists it stays -1.
            if (this.activity.effectIndex == -1) {
                for (int i = 0; i < this.activity.availableEffects.length; i++) {
                    if (this.activity.availableEffects[i] == 0) {
                        this.activity.effectIndex = i;
                        break;
                    }
                }
            } else {
                this.activity.setRequestValue(CaptureRequest.CONTROL_EFFECT_MODE, this.activity.availableEffects[this.activity.effectIndex]);
            }
            this.activity.applyMeteringRegions();
            this.activity.captureSession = session;
            this.activity.startPreview();
        }
    }

    @Override
    public void onConfigureFailed(CameraCaptureSession session) {
        Log.e("Camera_MainActivity", "Preview configuration failed");
    }
}
