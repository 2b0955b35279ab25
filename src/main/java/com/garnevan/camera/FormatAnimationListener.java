/*
 * Cycles the capture format when the format button's slide-down animation ends: 0 (JPEG only) to 1
 * (RAW plus JPEG) to 2 (RAW only) and back to 0, each with its own icon and toast. It then saves
 * the mode and slides the button back up.
 */
package com.garnevan.camera;

import android.view.animation.Animation;

class FormatAnimationListener implements Animation.AnimationListener {
    final MainActivity activity;

    FormatAnimationListener(MainActivity parent) {
        this.activity = parent;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        switch (this.activity.formatMode) {
            case 0:
                this.activity.formatMode = 1;
                this.activity.formatButton.setImageResource(R.drawable.ic_raw_jpg);
                this.activity.showToastResource(R.string.jpeg_plus_raw);
                break;
            case 1:
                this.activity.formatMode = 2;
                this.activity.formatButton.setImageResource(R.drawable.ic_raw_only);
                this.activity.showToastResource(R.string.raw_only);
                break;
            case 2:
                this.activity.formatMode = 0;
                this.activity.formatButton.setImageResource(R.drawable.ic_jpg_only);
                this.activity.showToastResource(R.string.jpeg_only);
                break;
        }
        // ToolbarClickListener starts this chain only when no captures are pending. A value
        // outside 0 to 2 falls through the switch unchanged, but it is still written back with
        // commit before the slide-up begins.
        this.activity.prefsEditor.putInt(this.activity.getString(R.string.key_format), this.activity.formatMode);
        this.activity.prefsEditor.commit();
        this.activity.formatButton.startAnimation(this.activity.slideUpAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
