/*
 * Stores a newly chosen photo or video resolution. It shows the raw WxH value as the list's
 * summary and copies it from the list preference's key to the matching plain key in shared
 * preferences. It then accepts the change.
 */
package com.garnevan.camera;

import android.preference.ListPreference;
import android.preference.Preference;

class ResolutionChangeListener implements Preference.OnPreferenceChangeListener {
    final SettingsFragment settings;

    ResolutionChangeListener(SettingsFragment settings) {

        this.settings = settings;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // get the preference chosen
        ListPreference pref = (ListPreference) preference;
        // Values are WxH strings such as 1920x1080, taken from the entry values SettingsFragment
        // built.
        String value = (String) newValue;

        pref.setValue(value);
        // The summary becomes the bare value, without the megapixel or quality label that
        // SettingsFragment rebuilds on its next onResume.
        pref.setSummary(value);

        if (pref.getKey().equals(settings.getString(R.string.key_back_camera_resolution_list))) {
            settings.prefsEditor.putString(settings.getString(R.string.key_back_camera_resolution), value);
        } else if (pref.getKey().equals(settings.getString(R.string.key_front_camera_resolution_list))) {
            settings.prefsEditor.putString(settings.getString(R.string.key_front_camera_resolution), value);
        } else if (pref.getKey().equals(settings.getString(R.string.key_back_video_resolution_list))) {
            settings.prefsEditor.putString(settings.getString(R.string.key_back_video_resolution), value);
        } else {
            // Any key other than the three checked above falls through to the front video key.
            settings.prefsEditor.putString(settings.getString(R.string.key_front_video_resolution), value);
        }
        // commit writes synchronously on the calling thread, so the value is on disk before this
        // method returns.
        settings.prefsEditor.commit();

        // Returning true also lets the preference framework persist the value under the list's own
        // key.
        return true;
    }
}
