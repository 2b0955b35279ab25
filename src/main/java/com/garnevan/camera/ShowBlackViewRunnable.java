package com.garnevan.camera;

import android.view.View;

class ShowBlackViewRunnable implements Runnable {
    final MainActivity activity;

    ShowBlackViewRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The black overlay stays up for 250 ms, then HideBlackViewRunnable hides it.
        activity.blackView.setVisibility(View.VISIBLE);
        activity.uiHandler.postDelayed(new HideBlackViewRunnable(this), 250);
    }
}
