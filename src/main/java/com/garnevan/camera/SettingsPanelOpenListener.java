package com.garnevan.camera;

import android.view.View;

class SettingsPanelOpenListener implements View.OnClickListener {
    final MainActivity activity;

    SettingsPanelOpenListener(MainActivity parent) {
        this.activity = parent;
    }

    @Override
    public void onClick(View v) {
        // Hides the clicked view and the settings button. The panel is made VISIBLE (0) before its
        // expand animation so the animation can be seen.
        v.setVisibility(4);
        this.activity.settingsButton.setVisibility(4);
        this.activity.settingsLayout.setVisibility(0);
        this.activity.settingsLayout.startAnimation(this.activity.expandAnimation);
    }
}
