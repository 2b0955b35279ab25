/*
 * Steps the flash mode when the flash button's slide-down animation ends, updates the button's
 * icon, shows a toast, saves the mode to preferences and slides the button back up.
 */
package com.garnevan.camera;

import android.view.animation.Animation;

class FlashModeAnimationListener implements Animation.AnimationListener {
    final MainActivity activity;

    FlashModeAnimationListener(MainActivity parent) {
        this.activity = parent;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The cycle does not follow numeric order: 0 (off) goes to 2 (auto), 2 goes to 1 (on), and
        // 1 returns to 0, so the user sees off, auto, on. Any other stored value leaves the mode
        // and icon unchanged, but it is still saved below.
        switch (this.activity.flashMode) {
            case 0:
                this.activity.flashMode = 2;
                this.activity.flashButton.setImageResource(R.drawable.ic_flash_auto);
                this.activity.showToastResource(R.string.flash_auto);
                break;
            case 1:
                this.activity.flashMode = 0;
                this.activity.flashButton.setImageResource(R.drawable.ic_flash_off);
                this.activity.showToastResource(R.string.flash_off);
                break;
            case 2:
                this.activity.flashMode = 1;
                this.activity.flashButton.setImageResource(R.drawable.ic_flash_on);
                this.activity.showToastResource(R.string.flash_on);
                break;
        }
        this.activity.prefsEditor.putInt(this.activity.getString(R.string.key_flash_state), this.activity.flashMode);
        this.activity.prefsEditor.commit();
        this.activity.flashButton.startAnimation(this.activity.slideUpAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
