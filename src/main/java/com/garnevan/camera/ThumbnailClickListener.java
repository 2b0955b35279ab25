/*
 * Opens the most recent capture when the thumbnail is tapped, but only when a last photo, DNG or
 * video file exists and no captures are pending. A photo takes precedence over a DNG, and a DNG
 * over a video. Photos open in an external viewer or in PhotoViewActivity, depending on
 * openExternally. DNG files go through RawFormatDialog, and videos open with an ACTION_VIEW intent
 * typed video/mp4.
 */
package com.garnevan.camera;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.garnevan.camera.dialog.RawFormatDialog;

class ThumbnailClickListener implements View.OnClickListener {
    final MainActivity activity;

    ThumbnailClickListener(MainActivity parent) {
        this.activity = parent;
    }

    @Override
    public void onClick(View v) {
        Log.i("Camera_MainActivity", "mOnThumbClickListener");
        if ((this.activity.lastPhotoFile != null || this.activity.lastDngFile != null || this.activity.lastVideoFile != null) && this.activity.pendingCaptures <= 0) {
            Intent intent;
            if (this.activity.lastPhotoFile != null) {
                // Only opening a photo sets rateCheckPending, on both the external and the in-app
                // path.
                this.activity.rateCheckPending = true;
                if (this.activity.openExternally) {
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndTypeAndNormalize(Uri.fromFile(this.activity.lastPhotoFile), "image/*");
                    this.activity.startActivity(intent);
                    return;
                }
                intent = new Intent();
                intent.setClass(this.activity.appContext, PhotoViewActivity.class);
                intent.putExtra("KEY_FILE_PATH", this.activity.lastPhotoFile.getAbsolutePath());
                this.activity.startActivity(intent);
            } else if (this.activity.lastDngFile != null) {
                // This flag in the default preferences defaults to true. It decides whether the
                // dialog is shown first, or whether the dialog object opens the file directly
                // without being shown.
                boolean showDialog = PreferenceManager.getDefaultSharedPreferences(this.activity.appContext).getBoolean("KEY_SHOW_RAW_DIALOG", true);
                RawFormatDialog dialog = new RawFormatDialog(this.activity.appContext);
                dialog.setFile(this.activity.lastDngFile);
                if (showDialog) {
                    dialog.show();
                } else {
                    dialog.openFile();
                }
            } else if (this.activity.lastVideoFile != null) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(this.activity.lastVideoFile), "video/mp4");
                this.activity.startActivity(intent);
            }
        }
    }
}
