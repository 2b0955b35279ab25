package com.garnevan.camera.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.garnevan.camera.R;

/**
 * Tells that a setting is for premium users and where premium is bought.
 */
public class PremiumRequiredDialog extends AlertDialog.Builder {

    public PremiumRequiredDialog(Activity activity) {
        super(activity, android.R.style.Theme_Material_Dialog_Alert);
        setTitle(R.string.premium_title);
        setMessage(R.string.premium_required_msg);
        setPositiveButton(R.string.ok, null);
    }
}
