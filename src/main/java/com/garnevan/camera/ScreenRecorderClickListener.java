/*
 * Builds a view intent from the link in the string resources and starts it through the settings
 * fragment, logging the failure when no app can handle it.
 */
package com.garnevan.camera;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.util.Log;

/**
 * Opens the store at a search for a screen recorder.
 */
class ScreenRecorderClickListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment settings;

    ScreenRecorderClickListener(SettingsFragment settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(settings.getString(R.string.screen_recorder_link)));
        try {
            settings.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.i("Camera_SettingActivity", "no store app");
        }
        // The click is reported as handled whether or not an app opened.
        return true;
    }
}
