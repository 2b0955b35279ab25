/*
 * Ends each countdown tick by hiding the timer text. While the activity's countdown value is above
 * 1, it is decremented, shown and animated again with the scale-up animation; otherwise the parent
 * shutter listener starts the capture.
 */
package com.garnevan.camera;

import android.view.View;
import android.view.animation.Animation;

class CountdownTickListener implements Animation.AnimationListener {
    final ShutterClickListener parent;

    CountdownTickListener(ShutterClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The number is hidden between ticks.
        this.parent.activity.timerText.setVisibility(View.INVISIBLE);
        // For example, when the countdown starts at 3, the first tick end shows 2 and the next
        // shows 1, and the end of the tick at 1 calls startCapture. A value of 1 or less goes
        // straight to capture.
        if (this.parent.activity.countdownValue > 1) {
            this.parent.activity.countdownValue = this.parent.activity.countdownValue - 1;
            this.parent.activity.timerText.setText(String.valueOf(this.parent.activity.countdownValue));
            this.parent.activity.timerText.startAnimation(this.parent.activity.timerScaleUp);
            return;
        }
        this.parent.startCapture();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
