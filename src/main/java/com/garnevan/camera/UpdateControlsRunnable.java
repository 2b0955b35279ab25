/*
 * Carries the focus distance, kelvin, ISO and shutter values from one capture result, which
 * CaptureResultCallback posts every tenth frame. When run, it writes each value to its button only
 * while that button is in auto mode, so manual values stay untouched.
 */
package com.garnevan.camera;

class UpdateControlsRunnable implements Runnable {
    final CaptureResultCallback owner;

    private final float focusDistance;
    private final int whiteBalance;
    private final int iso;
    private final long shutterSpeed;

    UpdateControlsRunnable(CaptureResultCallback owner, float focusDistance, int whiteBalance,
                           int iso, long shutterSpeed) {
        this.owner = owner;
        this.focusDistance = focusDistance;
        this.whiteBalance = whiteBalance;
        this.iso = iso;
        this.shutterSpeed = shutterSpeed;
    }

    @Override
    public void run() {
        if (owner.activity.focusButton.isAuto())
            owner.activity.focusButton.setValue(owner.activity.formatFocusDistance(focusDistance, true));

        // Integer division rounds kelvin down to a multiple of ten, toward zero: 5437 / 10 * 10
        // gives 5430.
        if (owner.activity.whiteBalanceButton.isAuto())
            owner.activity.whiteBalanceButton.setValue((whiteBalance / 10 * 10) + "K");

        if (owner.activity.isoButton.isAuto())
            owner.activity.isoButton.setValue(String.valueOf(iso));
        if (owner.activity.shutterButton.isAuto()) {
            owner.activity.shutterButton.setValue(owner.activity.wheelView.formatShutterSpeed(
                    shutterSpeed, false) + "s");
        }
    }
}
