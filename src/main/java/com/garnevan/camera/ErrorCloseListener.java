/*
 * Dialog button handler that finishes the ErrorActivity it was given, whichever button or dialog
 * triggers the click.
 */
package com.garnevan.camera;

import android.content.DialogInterface;

class ErrorCloseListener implements DialogInterface.OnClickListener {
    final ErrorActivity activity;

    ErrorCloseListener(ErrorActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
