/*
 * When run, hides the black overlay view, reaching the activity through the ShowBlackViewRunnable
 * passed in.
 */
package com.garnevan.camera;

import android.view.View;

class HideBlackViewRunnable implements Runnable {
    final ShowBlackViewRunnable owner;

    HideBlackViewRunnable(ShowBlackViewRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        //hide black overlay
        owner.activity.blackView.setVisibility(View.INVISIBLE);
    }
}
