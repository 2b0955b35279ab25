/*
 * When run, shows the held bitmap in thumbView2 and starts the toastSlideIn animation on that
 * view.
 */
package com.garnevan.camera;

import android.graphics.Bitmap;

class ShowBitmapRunnable implements Runnable {
    final MainActivity activity;
    private final Bitmap bitmap;

    ShowBitmapRunnable(MainActivity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        activity.thumbView2.setImageBitmap(bitmap);
        activity.thumbView2.startAnimation(activity.toastSlideIn);
    }
}
