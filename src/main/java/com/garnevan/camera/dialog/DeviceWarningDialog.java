package com.garnevan.camera.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.garnevan.camera.R;

/**
 * Warns of a device whose camera misbehaves; the caller may set a more specific message.
 */
public class DeviceWarningDialog extends AlertDialog.Builder {

    public DeviceWarningDialog(Context context) {
        super(context, android.R.style.Theme_Material_Dialog_Alert);
        setTitle(R.string.device_warning_title);
        setMessage(R.string.device_warning_msg);
        setPositiveButton(R.string.ok, null);
    }
}
