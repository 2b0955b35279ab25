/*
 * Posted to the UI thread once auto white balance locks, it switches the wheel to white balance,
 * shows the locked kelvin value and marks the button manual.
 */
package com.garnevan.camera;

class ApplyWhiteBalanceRunnable implements Runnable {
    final CaptureResultCallback owner;

    ApplyWhiteBalanceRunnable(CaptureResultCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.wheelView.setType(0);
        owner.activity.wheelView.setValue(owner.activity.whiteBalanceKelvin);
        owner.activity.whiteBalanceButton.setAuto(false);
        owner.activity.whiteBalanceButton.setValue(owner.activity.whiteBalanceKelvin + "K");
    }
}
