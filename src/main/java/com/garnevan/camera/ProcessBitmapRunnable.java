/*
 * Holds a bitmap and, when run, hands it to the activity's onBitmapReady; a null bitmap is dropped
 * without any call.
 */
package com.garnevan.camera;

import android.graphics.Bitmap;

class ProcessBitmapRunnable implements Runnable {
    final MainActivity activity;
    private final Bitmap bitmap;

    ProcessBitmapRunnable(MainActivity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        if (bitmap != null)
            activity.onBitmapReady(bitmap);
    }
}
