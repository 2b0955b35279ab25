package com.garnevan.camera;

import android.view.View;

/**
 * This is the second half of the black flash, posted 250 ms after the overlay is shown.
 */
class HideDelayedRunnable implements Runnable {
    final ShowDelayedRunnable owner;

    HideDelayedRunnable(ShowDelayedRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        //hide black overlay
        owner.activity.blackView.setVisibility(View.INVISIBLE);
    }
}
