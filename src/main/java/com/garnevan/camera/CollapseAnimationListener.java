/*
 * When the settings panel's collapse animation ends, the panel becomes invisible and the expand
 * and settings buttons reappear. Start and repeat do nothing.
 */
package com.garnevan.camera;

import android.view.View;
import android.view.animation.Animation;

//Hide the settings layout when its collapse animation ends
class CollapseAnimationListener implements Animation.AnimationListener {
    final MainActivity activity;

    CollapseAnimationListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // INVISIBLE keeps the panel's layout space, which GONE would release.
        activity.settingsLayout.setVisibility(View.INVISIBLE);
        activity.expandButton.setVisibility(View.VISIBLE);
        activity.settingsButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
