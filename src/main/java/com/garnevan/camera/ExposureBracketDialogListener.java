/*
 * Handles OK on the exposure bracketing explanation dialog by storing false under its show flag,
 * so the dialog is not shown again when mode 2 is re-entered.
 */
package com.garnevan.camera;

import android.content.DialogInterface;

class ExposureBracketDialogListener implements DialogInterface.OnClickListener {
    final ExposureBracketAnimationListener parent;

    ExposureBracketDialogListener(ExposureBracketAnimationListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.parent.activity.prefsEditor.putBoolean("KEY_SHOW_EXPOSURE_BRACKETING_DIALOG", false);
        this.parent.activity.prefsEditor.commit();
    }
}
