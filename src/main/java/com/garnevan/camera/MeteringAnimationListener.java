/*
 * Cycles the light metering mode when the metering button's slide-down animation ends: 0 (spot) to
 * 1 (center-weighted) to 2 (matrix) and back to 0, with an icon and a toast for each. It then
 * saves the mode and updates the live preview.
 */
package com.garnevan.camera;

import android.view.animation.Animation;

class MeteringAnimationListener implements Animation.AnimationListener {
    final MainActivity activity;

    MeteringAnimationListener(MainActivity parent) {
        this.activity = parent;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        switch (this.activity.meteringMode) {
            case 0:
                this.activity.meteringMode = 1;
                this.activity.meteringButton.setImageResource(R.drawable.ic_meter_center);
                this.activity.showToastResource(R.string.metering_center_weighted);
                break;
            case 1:
                this.activity.meteringMode = 2;
                this.activity.meteringButton.setImageResource(R.drawable.ic_meter_matrix);
                this.activity.showToastResource(R.string.metering_matrix);
                break;
            case 2:
                this.activity.meteringMode = 0;
                this.activity.meteringButton.setImageResource(R.drawable.ic_meter_spot);
                this.activity.showToastResource(R.string.metering_spot);
                break;
        }
        this.activity.prefsEditor.putInt(this.activity.getString(R.string.key_metering_state), this.activity.meteringMode);
        this.activity.prefsEditor.commit();
        // The metering regions are reapplied and the preview is restarted so the running camera
        // picks up the new mode. PreviewSessionCallback runs the same pair when a session is
        // configured. This happens after the save and before the button slides back up.
        this.activity.applyMeteringRegions();
        this.activity.startPreview();
        this.activity.meteringButton.startAnimation(this.activity.slideUpAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
