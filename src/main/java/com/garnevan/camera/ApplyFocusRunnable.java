/*
 * Posted to the UI thread once autofocus locks, it moves the focus wheel and the focus button to
 * the locked distance and marks focus as manual.
 */
package com.garnevan.camera;

class ApplyFocusRunnable implements Runnable {
    final CaptureResultCallback owner;

    ApplyFocusRunnable(CaptureResultCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.wheelView.setDiopterValues(1, owner.activity.minFocusDistance);
        owner.activity.wheelView.setValue(owner.activity.focusDistance);
        owner.activity.focusButton.setAuto(false);
        owner.activity.focusButton.setValue(owner.activity.formatFocusDistance(owner.activity.focusDistance, true));
    }
}
