/*
 * When run, puts the held bitmap on thumbView2 and starts toastSlideIn on it; because it touches
 * views, it needs the UI thread.
 */
package com.garnevan.camera;

import android.graphics.Bitmap;

class SetPreviewBitmapRunnable implements Runnable {
    final MainActivity activity;
    private final Bitmap bitmap;

    SetPreviewBitmapRunnable(MainActivity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        activity.thumbView2.setImageBitmap(bitmap);
        activity.thumbView2.startAnimation(activity.toastSlideIn);
    }
}
