/*
 * When the animation ends, both the landscape and the portrait custom toast views become
 * invisible, whichever one was showing. Start and repeat do nothing.
 */
package com.garnevan.camera;

import android.view.View;
import android.view.animation.Animation;

//Hide two views when the animation ends
class HidePairAnimationListener implements Animation.AnimationListener {
    final MainActivity activity;

    HidePairAnimationListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.customToastLandscape.setVisibility(View.INVISIBLE);
        activity.customToastPortrait.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
