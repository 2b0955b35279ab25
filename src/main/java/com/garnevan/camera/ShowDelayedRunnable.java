package com.garnevan.camera;

import android.view.View;

class ShowDelayedRunnable implements Runnable {
    final MainActivity activity;

    ShowDelayedRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The black overlay stays up for 250 ms, then HideDelayedRunnable hides it.
        activity.blackView.setVisibility(View.VISIBLE);
        activity.uiHandler.postDelayed(new HideDelayedRunnable(this), 250);
    }
}
