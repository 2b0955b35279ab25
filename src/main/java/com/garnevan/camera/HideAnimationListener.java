package com.garnevan.camera;

import android.view.View;
import android.view.animation.Animation;

//Hide the focus square when the animation ends and remove the animation from the view
class HideAnimationListener implements Animation.AnimationListener {
    final MainActivity activity;

    HideAnimationListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Clearing the animation leaves getAnimation() null. ResumeAnimationRunnable requires that
        // before it restarts the square.
        activity.focusView.setVisibility(View.INVISIBLE);
        activity.focusView.clearAnimation();

        //clear the touch flag after a short delay
        activity.uiHandler.postDelayed(new ReleaseTouchRunnable(this), 100);
    }
}
