/*
 * Drives the first half of a countdown tick. The timer text is made visible when its fade-in
 * starts, and when the fade-in ends the activity's fade-out animation starts on the same view,
 * which chains the two animations.
 */
package com.garnevan.camera;

import android.view.View;
import android.view.animation.Animation;

class CountdownFadeInListener implements Animation.AnimationListener {
    final ShutterClickListener parent;

    CountdownFadeInListener(ShutterClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.parent.activity.timerText.startAnimation(this.parent.activity.timerFadeOut);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        this.parent.activity.timerText.setVisibility(View.VISIBLE);
    }
}
