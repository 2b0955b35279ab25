package com.garnevan.camera;

import android.view.View;
import android.view.animation.Animation;

import com.garnevan.camera.view.CircleImageView;

//Swap thumb views when the animation finishes
class SwapThumbnailAnimationListener implements Animation.AnimationListener {
    final MainActivity activity;

    SwapThumbnailAnimationListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        //show the next preview
        activity.thumbView2.setVisibility(View.VISIBLE);

        //bring it to the front
        activity.thumbView2.bringToFront();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        //swap two views
        CircleImageView temp = activity.thumbView1;
        // After the swap, thumbView1 holds the image just shown and thumbView2 is the hidden
        // spare. The show runnables load the next image into that spare.
        activity.thumbView1 = activity.thumbView2;
        activity.thumbView2 = temp;
        activity.thumbView2.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
