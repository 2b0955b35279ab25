package com.garnevan.camera;

import android.view.View;

class ResumeAnimationRunnable implements Runnable {
    final CaptureResultCallback owner;

    ResumeAnimationRunnable(CaptureResultCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        //do not do this if the square is animating or the touch flag is set
        if (owner.activity.focusView.getAnimation() != null || owner.activity.touchActive)
            return;
        // The square is made visible first, because the hide listener leaves it INVISIBLE.
        owner.activity.focusView.setVisibility(View.VISIBLE);
        owner.activity.focusView.startAnimation(owner.activity.scaleDownAnimation);
    }
}
