/*
 * Click handler for the photo info dialog's Close button; onClick does nothing, since an
 * AlertDialog dismisses itself on any button click.
 */
package com.garnevan.camera;

import android.content.DialogInterface;

class CloseButtonListener implements DialogInterface.OnClickListener {
    final PhotoInfoDialog dialog;

    CloseButtonListener(PhotoInfoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
