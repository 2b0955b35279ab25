package com.garnevan.camera;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

//Prepare the mode button's slide animations on layout changes
class ModeButtonLayoutListener implements View.OnLayoutChangeListener {
    final MainActivity activity;

    ModeButtonLayoutListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The button slides out to the right, the mode toggles at the end, and it slides back in.
        activity.slideRightAnimation = new TranslateAnimation(0, v.getWidth(), 0, 0);
        activity.slideRightAnimation.setDuration(150);
        activity.slideRightAnimation.setInterpolator(new AccelerateInterpolator());
        activity.slideRightAnimation.setAnimationListener(new PhotoVideoToggleListener(this));

        activity.slideLeftAnimation = new TranslateAnimation(v.getWidth(), 0, 0, 0);
        activity.slideLeftAnimation.setDuration(150);
        activity.slideLeftAnimation.setInterpolator(new DecelerateInterpolator());
    }
}
