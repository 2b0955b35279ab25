package com.garnevan.camera.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.garnevan.camera.R;

/**
 * Introduces a premium feature; the caller sets the message.
 */
public class IntroMessageDialog extends AlertDialog.Builder {

    public IntroMessageDialog(Context context) {
        super(context, android.R.style.Theme_Material_Dialog_Alert);
        setTitle(R.string.premium_title);
        setPositiveButton(R.string.ok, null);
    }
}
