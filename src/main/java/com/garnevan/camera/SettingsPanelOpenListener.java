package com.garnevan.camera;

import android.view.View;

class SettingsPanelOpenListener implements View.OnClickListener {
    final MainActivity activity;

    SettingsPanelOpenListener(MainActivity parent) {
        this.activity = parent;
    }

    @Override
    public void onClick(View v) {
        // Hides the clicked view and the settings button. The panel is made visible before its
        // expand animation so the animation can be seen.
        v.setVisibility(View.INVISIBLE);
        this.activity.settingsButton.setVisibility(View.INVISIBLE);
        this.activity.settingsLayout.setVisibility(View.VISIBLE);
        this.activity.settingsLayout.startAnimation(this.activity.expandAnimation);
    }
}
