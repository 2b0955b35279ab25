package com.garnevan.camera;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

//Record the preview width on layout changes and prepare the slide animations
class PreviewLayoutListener implements View.OnLayoutChangeListener {
    final MainActivity activity;

    PreviewLayoutListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        //determine width used for sliding animation
        activity.previewWidth = v.getWidth();

        // A width of 1080 slides from 0 to 1080 pixels to the right.
        activity.slideDownAnimation = new TranslateAnimation(0, activity.previewWidth, 0, 0);
        activity.slideDownAnimation.setDuration(150);
        activity.slideDownAnimation.setInterpolator(new AccelerateInterpolator());

        // This enters from -width back to 0. Both animations are rebuilt on every layout change,
        // so they always match the current width.
        activity.slideUpAnimation = new TranslateAnimation(-activity.previewWidth, 0, 0, 0);
        activity.slideUpAnimation.setDuration(150);
        activity.slideUpAnimation.setInterpolator(new DecelerateInterpolator());
    }
}
