package com.garnevan.camera;

import android.view.OrientationEventListener;
import android.view.Surface;

/**
 * Follows how the device is held, as a Surface rotation, and records that the tutorial ran.
 */
class OrientationHelper extends OrientationEventListener {
    final MainActivity activity;
    private int rotation = Surface.ROTATION_0;

    OrientationHelper(MainActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onOrientationChanged(int degrees) {
        if (degrees == ORIENTATION_UNKNOWN)
            return;
        // Turning the device clockwise by 90 degrees turns the screen content by 270
        rotation = (4 - ((degrees + 45) / 90) % 4) % 4;
    }

    int getOrientation() {
        return rotation;
    }

    void onTutorialFinished() {
        activity.prefsEditor.putBoolean(activity.getString(R.string.key_tutorial_finished), true);
        activity.prefsEditor.commit();
    }
}
