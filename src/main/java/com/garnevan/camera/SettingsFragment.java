/*
 * Preference screen for the camera settings, loaded from R.xml.settings. onAttach must run first:
 * it opens the default shared preferences and one editor, which ResolutionChangeListener also
 * writes through. onCreate hooks the physical-button switch to the shared premium check. Each
 * onResume hooks the other premium-only entries and the histogram guard, then rebuilds the four
 * resolution lists (back and front, video and photo). Those lists come from string sets stored in
 * preferences, sorted largest first and labelled with megapixels or video quality.
 */
package com.garnevan.camera;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.util.Size;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SettingsFragment extends PreferenceFragment {

    /**
     * Set in onAttach; PremiumCheckListener uses it to show its dialog.
     */
    Activity activity;
    /**
     * One editor kept for the fragment's life and shared with ResolutionChangeListener, which
     * commits through it.
     */
    SharedPreferences.Editor prefsEditor;
    private SharedPreferences prefs;
    private SwitchPreference physicalButtonPref;
    /**
     * A single PremiumCheckListener instance serves every premium-only preference on this screen.
     */
    private Preference.OnPreferenceChangeListener changeListener = new PremiumCheckListener(this);

    /*
    * Convert Real resolution to Megapixels
    * */
    private String formatMegapixels(String value) {
        String res[] = value.split("x");
        Size size = new Size(Integer.parseInt(res[0]), Integer.parseInt(res[1]));

        // A size that matches neither ratio keeps this empty string, which leaves a trailing space
        // after "M".
        String ratio = "";
        //4:3
        if (size.getWidth() * 3 == size.getHeight() * 4) {
            ratio = "4:3";
        }
        //16:9
        if (size.getWidth() * 9 == size.getHeight() * 16) {
            ratio = "16:9";
        }

        //round real resolution to nearest decimal place
        float mp = (size.getWidth() * size.getHeight()) / 1000000.0f;
        // Rounds to one decimal: 1920x1080 is 2.0736 MP, which times 10 rounds to 21, then divided
        // by 10 gives "2.1M 16:9".
        mp = Math.round(mp * 10);
        mp = mp / 10;

        return mp + "M " + ratio;
    }

    // mediaType is 1 for video resolutions and 0 for photo resolutions
    private void setupResolutionPreference(String cameraId, int mediaType) {
        // Any cameraId other than MainActivity.backCameraId is treated as the front camera.
        // Callers pass mediaType 0 or 1, and each of the four combinations has its own set, list
        // and value keys.
        ListPreference pref;
        Set<String> set;
        String value;

        if (cameraId.equals(MainActivity.backCameraId)) {
            if (mediaType == 1) {
                set = prefs.getStringSet(getString(R.string.key_back_video_resolution_set), new HashSet<String>());
                pref = (ListPreference) findPreference(getString(R.string.key_back_video_resolution_list));
                value = prefs.getString(getString(R.string.key_back_video_resolution), "");
            } else {
                set = prefs.getStringSet(getString(R.string.key_back_camera_resolution_set), new HashSet<String>());
                pref = (ListPreference) findPreference(getString(R.string.key_back_camera_resolution_list));
                value = prefs.getString(getString(R.string.key_back_camera_resolution), "");
            }
        } else {
            if (mediaType == 1) {
                set = prefs.getStringSet(getString(R.string.key_front_video_resolution_set), new HashSet<String>());
                pref = (ListPreference) findPreference(getString(R.string.key_front_video_resolution_list));
                value = prefs.getString(getString(R.string.key_front_video_resolution), "");
            } else {
                set = prefs.getStringSet(getString(R.string.key_front_camera_resolution_set), new HashSet<String>());
                pref = (ListPreference) findPreference(getString(R.string.key_front_camera_resolution_list));
                value = prefs.getString(getString(R.string.key_front_camera_resolution), "");
            }
        }
        // A Set has no order, so the copy is sorted by ResolutionComparator, largest pixel count
        // first, before it becomes the entries.
        List<String> entryValues = new ArrayList<>(set);
        Collections.sort(entryValues, new ResolutionComparator());
        List<String> entries = new ArrayList<>();

        //put megapixels to entry names
        for (String s : entryValues) {
            // Photo entries get a megapixel label and video entries get formatResolutionLabel's
            // ratio and quality text. Entries and entryValues keep the same order, so index i
            // pairs a label with its value.
            if (mediaType == 0) {
                entries.add(withMegapixels(s));
            } else {//put quality characters to entry names
                entries.add(formatResolutionLabel(s));
            }
        }

        // An empty stored set leaves the list with no choices.
        pref.setEntries(entries.toArray(new CharSequence[entries.size()]));
        pref.setEntryValues(entryValues.toArray(new CharSequence[entryValues.size()]));

        // The stored value is parsed to build its summary, so it must be a WxH string.
        if (mediaType == 0) {
            pref.setSummary(withMegapixels(value));
        } else {//video quality
            pref.setSummary(formatResolutionLabel(value));
        }

        pref.setValue(value);
        // Each call attaches a new listener, replacing the one set on the previous onResume.
        pref.setOnPreferenceChangeListener(new ResolutionChangeListener(this));
    }

    private String withMegapixels(String s) {
        // For example, "1920x1080" becomes "1920x1080 (2.1M 16:9) ", trailing space included.
        return s + " (" + formatMegapixels(s) + ") ";
    }

    private String formatResolutionLabel(String value) {
        // Appends the aspect ratio and, for 16:9 sizes, a quality name chosen by height. So
        // 1920x1080 gives "1920x1080 (16:9) - FHD" and 3840x2160 gives "3840x2160 (16:9) - UHD".
        String label = value;

        String res[] = value.split("x");
        Size size = new Size(Integer.parseInt(res[0]), Integer.parseInt(res[1]));
        int width = size.getWidth();
        int height = size.getHeight();

        //4:3
        if (width * 3 == height * 4) {
            label += " (4:3)";
        }
        //16:9
        if (width * 9 == height * 16) {
            label += " (16:9)";
            //UHD
            if (height == 2160) {
                label += " - UHD";
            }
            //QHD
            if (height == 1440) {
                label += " - QHD";
            }
            //FHD
            if (height == 1080 || height == 1088) {
                label += " - FHD";
            }
            //HD
            if (height == 720) {
                label += " - HD";
            }
        }
        //SD
        if (height == 480) {
            // This check sits outside the 16:9 block, so any size 480 pixels high is labelled SD:
            // 640x480 gives "640x480 (4:3) - SD" and 720x480 gives "720x480 - SD".
            label += " - SD";
        }
        return label;
    }

    /**
     * Called by IabPurchaseHandler after a purchase; it depends on physicalButtonPref, which
     * onCreate sets.
     */
    public void setPhysicalButtonChecked(Boolean isPremium) {
        physicalButtonPref.setChecked(isPremium);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
        // prefs must exist before onResume, which reads the resolution sets and values through it.
        prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);
        prefsEditor = prefs.edit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);

        // This lookup only works after addPreferencesFromResource has inflated the screen.
        physicalButtonPref = (SwitchPreference) findPreference(getString(R.string.key_physical_button));
        physicalButtonPref.setOnPreferenceChangeListener(changeListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        ((ListPreference) findPreference(getString(R.string.key_exposure_range_3))).setOnPreferenceChangeListener(changeListener);

        ((ListPreference) findPreference(getString(R.string.key_exposure_range_5))).setOnPreferenceChangeListener(changeListener);

        ((ListPreference) findPreference(getString(R.string.key_histogram))).setOnPreferenceChangeListener(
                new HistogramChangeListener(this));

        ((SwitchPreference) findPreference(getString(R.string.key_geotagging))).setOnPreferenceChangeListener(changeListener);

        // The four lists are rebuilt on every onResume, so resolution sets stored while the screen
        // was hidden appear when it returns.
        setupResolutionPreference(MainActivity.backCameraId, 1);
        setupResolutionPreference(MainActivity.frontCameraId, 1);
        setupResolutionPreference(MainActivity.backCameraId, 0);
        setupResolutionPreference(MainActivity.frontCameraId, 0);

        Preference btScreenRecorder = findPreference(getString(R.string.key_az_screen_recorder));
        btScreenRecorder.setOnPreferenceClickListener(new ScreenRecorderClickListener(this));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
