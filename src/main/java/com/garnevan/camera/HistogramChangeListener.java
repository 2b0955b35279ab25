/*
 * Guards the histogram list preference. Users without premium cannot pick the list values "0" or
 * "2"; they see an intro message dialog instead. Any other value, or any value chosen by a premium
 * user, is accepted.
 */
package com.garnevan.camera;

import android.preference.Preference;

import com.garnevan.camera.dialog.IntroMessageDialog;

class HistogramChangeListener implements Preference.OnPreferenceChangeListener {
    final SettingsFragment settings;

    HistogramChangeListener(SettingsFragment settings) {

        this.settings = settings;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean canChange = true;
        if (!MainActivity.isPremiumUser()) {
            int n = Integer.parseInt((String) newValue);
            if (n == 0 || n == 2) {
                IntroMessageDialog dialog = new IntroMessageDialog(settings.getActivity());
                dialog.setMessage(R.string.intro_histogram);
                dialog.show();
                // Returning false rejects the change, so the stored value stays as it was.
                canChange = false;
            }
        }
        return canChange;
    }
}
