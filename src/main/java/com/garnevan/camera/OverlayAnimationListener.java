/*
 * Chains the focus square animations: when this animation starts it sets touchActive, and when it
 * ends it starts rotateAnimation on the focus view.
 */
package com.garnevan.camera;

import android.view.animation.Animation;

//Start the next focus square animation when this one ends
class OverlayAnimationListener implements Animation.AnimationListener {
    final MainActivity activity;

    OverlayAnimationListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The flag stays set until something else clears it, as ReleaseTouchRunnable does.
        activity.touchActive = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.focusView.startAnimation(activity.rotateAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
