/*
 * Change listener shared by premium-only preferences. For non-premium users it shows the
 * premium-required dialog and rejects every change, whatever the new value; changes by premium
 * users always pass. It uses settings.activity, which is set in onAttach.
 */
package com.garnevan.camera;

import android.preference.Preference;

import com.garnevan.camera.dialog.PremiumRequiredDialog;

class PremiumCheckListener implements Preference.OnPreferenceChangeListener {
    final SettingsFragment settings;

    PremiumCheckListener(SettingsFragment settings) {

        this.settings = settings;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean canChange = true;
        if (!MainActivity.isPremiumUser()) {//only premium users may change these preferences
            new PremiumRequiredDialog(settings.activity).show();
            canChange = false;
        }
        return canChange;
    }
}
