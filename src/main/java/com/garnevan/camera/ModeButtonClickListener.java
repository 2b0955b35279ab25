/*
 * A click starts the slide-right animation on the clicked view, but only while no captures are
 * pending.
 */
package com.garnevan.camera;

import android.view.View;

class ModeButtonClickListener implements View.OnClickListener {
    final MainActivity activity;

    ModeButtonClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.pendingCaptures <= 0)
            v.startAnimation(activity.slideRightAnimation);
    }
}
