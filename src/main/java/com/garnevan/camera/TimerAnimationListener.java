/*
 * Cycles the timer mode when the timer button's slide-down animation ends, updating the button's
 * icon and showing a toast, then slides the button back up.
 */
package com.garnevan.camera;

import android.view.animation.Animation;

class TimerAnimationListener implements Animation.AnimationListener {
    final MainActivity activity;

    TimerAnimationListener(MainActivity parent) {
        this.activity = parent;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The values go 0 to 3 to 10 and back to 0. Any other value falls through the switch, so
        // only the slide-up runs. Unlike the other toolbar modes, the timer mode is not written to
        // preferences here.
        switch (this.activity.timerMode) {
            case 0:
                this.activity.timerMode = 3;
                this.activity.timerButton.setImageResource(R.drawable.ic_timer_3);
                this.activity.showToastResource(R.string.timer_3);
                break;
            case 3:
                this.activity.timerMode = 10;
                this.activity.timerButton.setImageResource(R.drawable.ic_timer_10);
                this.activity.showToastResource(R.string.timer_10);
                break;
            case 10:
                this.activity.timerMode = 0;
                this.activity.timerButton.setImageResource(R.drawable.ic_timer_off);
                this.activity.showToastResource(R.string.no_timer);
                break;
        }
        this.activity.timerButton.startAnimation(this.activity.slideUpAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
