/*
 * Handles both buttons of the raw-format dialog: each one opens the file, and the neutral button
 * first stores false under KEY_SHOW_RAW_DIALOG in the default preferences.
 */
package com.garnevan.camera.dialog;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

/**
 * Opens the file; "don't show again" also turns the dialog off for good.
 */
class RawDialogClickListener implements DialogInterface.OnClickListener {
    final RawFormatDialog dialog;

    RawDialogClickListener(RawFormatDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (which == DialogInterface.BUTTON_NEUTRAL) {
            // apply writes in the background, so the file opens without waiting for the write to
            // finish.
            PreferenceManager.getDefaultSharedPreferences(dialog.getContext()).edit().putBoolean("KEY_SHOW_RAW_DIALOG", false).apply();
        }
        dialog.openFile();
    }
}
