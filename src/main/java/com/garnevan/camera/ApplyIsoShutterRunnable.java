/*
 * Posted to the UI thread once auto exposure locks, it shows the locked ISO and shutter time as
 * manual values. Only the wheel for whichever of the two buttons is selected gets a new range and
 * value, but both buttons are updated either way.
 */
package com.garnevan.camera;

class ApplyIsoShutterRunnable implements Runnable {
    final CaptureResultCallback owner;

    ApplyIsoShutterRunnable(CaptureResultCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.activity.selectedButton.getId() == R.id.button_iso) {
            owner.activity.wheelView.setRangeValues(2,
                    owner.activity.sensitivityRange.getLower(), owner.activity.sensitivityRange.getUpper());
            owner.activity.wheelView.setValue(owner.activity.isoValue);
        } else if (owner.activity.selectedButton.getId() == R.id.button_shutter_speed) {
            owner.activity.wheelView.setRangeValues(3,
                    owner.activity.exposureTimeRange.getLower(), owner.activity.exposureTimeRange.getUpper());
            owner.activity.wheelView.setValue(owner.activity.shutterNanos.longValue());
        }

        owner.activity.isoButton.setAuto(false);
        owner.activity.isoButton.setValue(String.valueOf(owner.activity.isoValue));
        owner.activity.shutterButton.setAuto(false);
        // The shutter label is the wheel's formatted exposure time with an "s" appended.
        owner.activity.shutterButton.setValue(owner.activity.wheelView.formatShutterSpeed(
                owner.activity.shutterNanos.longValue(), false) + "s");
    }
}
