/*
 * Handles the shutter button, doing nothing while captures are pending. In video mode a click
 * starts or stops recording. In photo mode it counts the press, collapses the settings panel, and
 * then either starts the self-timer countdown or captures at once. A capture goes through
 * startCapture, which may light the torch first, and then performCapture, which starts autofocus,
 * waits on exposure or captures directly.
 */
package com.garnevan.camera;

import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.util.Log;
import android.view.View;

class ShutterClickListener implements View.OnClickListener {
    final MainActivity activity;

    ShutterClickListener(MainActivity parent) {
        this.activity = parent;
    }

    final void startCapture() {
        // With the flash on (or on auto and needed), light the torch first and capture after a short delay
        if (this.activity.flashMode == 1 || (this.activity.flashMode == 2 && this.activity.flashRequired)) {
            // The torch is set on the preview request and sent. focusState 6 has no case in the
            // precapture handling, so capture results are ignored during the 750 ms before
            // DelayedCaptureTask runs.
            this.activity.setRequestValue(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_TORCH);
            this.activity.focusState = 6;
            this.activity.sendPreviewCapture();
            this.activity.uiHandler.postDelayed(new DelayedCaptureTask(this), 750);
            return;
        }
        performCapture();
    }

    final void performCapture() {
        Log.i("Camera_MainActivity", "perform capture");
        // With auto focus, triggerAutoFocus starts the sequence. Otherwise, with auto ISO,
        // focusState 4 makes the next capture result check the exposure state directly and skip
        // the focus wait.
        if (this.activity.focusButton.isAuto()) {
            this.activity.triggerAutoFocus();
        } else if (this.activity.isoButton.isAuto()) {
            this.activity.focusState = 4;
        }
        // With manual ISO the still is captured at once. With auto ISO, captureStill is left to
        // the precapture handling, which calls it on reaching state 5.
        if (!this.activity.isoButton.isAuto()) {
            this.activity.captureStill();
        }
    }

    @Override
    public void onClick(View v) {
        if (this.activity.pendingCaptures <= 0) {
            if (this.activity.captureMode == 1) {
                if (this.activity.recording) {
                    this.activity.stopRecording();
                } else {
                    this.activity.startRecording();
                }
            } else {
                // The press counter stops at one million, so it cannot overflow.
                if (this.activity.shutterPressCount < 1000000L) {
                    this.activity.shutterPressCount++;
                }
                this.activity.onShutterPressed();
                // Collapse the settings panel unless it is already collapsing
                if (this.activity.settingsLayout.getVisibility() == View.VISIBLE && (this.activity.collapseAnimation.hasEnded() || !this.activity.collapseAnimation.hasStarted())) {
                    this.activity.settingsLayout.startAnimation(this.activity.collapseAnimation);
                }
                if (this.activity.timerMode != 0) {
                    // Self-timer: count down on screen, then capture
                    this.activity.countdownValue = this.activity.timerMode;
                    this.activity.timerText.setText(String.valueOf(this.activity.countdownValue));
                    // The countdown starts at the timerMode value, and both listeners are attached
                    // before timerScaleUp starts so they receive its callbacks.
                    this.activity.timerScaleUp.setAnimationListener(new CountdownFadeInListener(this));
                    this.activity.timerFadeOut.setAnimationListener(new CountdownTickListener(this));
                    this.activity.timerText.startAnimation(this.activity.timerScaleUp);
                } else {
                    startCapture();
                }
            }
        }
    }
}
