/*
 * When run, shows the DNG format icon in thumbView2 in place of a picture and starts toastSlideIn
 * on it.
 */
package com.garnevan.camera;

class ShowDngRunnable implements Runnable {
    final MainActivity activity;

    ShowDngRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        //show a DNG placeholder icon
        activity.thumbView2.setImageResource(R.drawable.ic_dng_format);
        activity.thumbView2.startAnimation(activity.toastSlideIn);
    }
}
