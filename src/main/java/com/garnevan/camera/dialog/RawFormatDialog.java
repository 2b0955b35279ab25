package com.garnevan.camera.dialog;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.garnevan.camera.R;

import java.io.File;

/**
 * Explains the raw DNG format before the file is opened in another app; it can be turned off.
 */
public class RawFormatDialog extends AlertDialog.Builder {
    File file;

    public RawFormatDialog(Context context) {
        super(context, android.R.style.Theme_Material_Dialog_Alert);
        setTitle(R.string.raw_format_title);
        setMessage(R.string.raw_format_msg);
        RawDialogClickListener listener = new RawDialogClickListener(this);
        setPositiveButton(R.string.raw_open, listener);
        setNeutralButton(R.string.raw_dont_show_again, listener);
    }

    public void setFile(File file) {
        this.file = file;
    }

    /**
     * Views the file in an app that reads DNG.
     */
    public void openFile() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "image/x-adobe-dng");
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), R.string.raw_no_viewer, Toast.LENGTH_LONG).show();
        }
    }
}
