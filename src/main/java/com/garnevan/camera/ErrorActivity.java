/*
 * Receives a crash report as an intent extra and sends it with the CRASH category through
 * AnalyticsTask. It then shows an alert whose only button is handled by ErrorCloseListener.
 */
package com.garnevan.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

/**
 * Shown after a crash: reports it and closes from the dialog's button.
 */
public class ErrorActivity extends Activity {
    static final String KEY_ERROR_REPORT = "KEY_ERROR_REPORT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = new Bundle();
        b.putString("event category", "CRASH");
        b.putString("error report", getIntent().getStringExtra(KEY_ERROR_REPORT));
        new AnalyticsTask((AzCameraApplication) getApplication(), b).execute();

        // setCancelable(false) stops back presses and outside taps from dismissing the alert, so
        // the close button is the only way out.
        new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert).setTitle(R.string.error_title)
                .setMessage(R.string.error_msg).setCancelable(false)
                .setPositiveButton(R.string.close, new ErrorCloseListener(this)).show();
    }
}
