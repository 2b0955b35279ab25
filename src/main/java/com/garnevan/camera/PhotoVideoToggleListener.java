/*
 * Switches between photo and video once the mode button's animation ends. It flips captureMode
 * between 0 and 1, sets the mode icon, and shows or hides the photo-only controls. It then passes
 * the mode to the capture button and saves it to preferences. Last, it starts the slide-left
 * animation on the mode button and collapses the settings panel if that is showing and not already
 * collapsing.
 */
package com.garnevan.camera;

import android.view.View;
import android.view.animation.Animation;

//Show/hide UI elements and save the mode when photo/video mode is toggled
class PhotoVideoToggleListener implements Animation.AnimationListener {
    final ModeButtonLayoutListener owner;

    PhotoVideoToggleListener(ModeButtonLayoutListener owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        //toggle photo/video mode
        if (owner.activity.captureMode == 0) {
            // Mode 1 is video, which the shutter listener treats as recording. Flash, bracket,
            // format, metering and timer are set GONE, so the space they took closes up.
            owner.activity.captureMode = 1;
            owner.activity.modeButton.setImageResource(R.drawable.ic_camera_alt);
            owner.activity.flashButton.setVisibility(View.GONE);
            owner.activity.flashSeparator.setVisibility(View.GONE);
            owner.activity.bracketButton.setVisibility(View.GONE);
            owner.activity.bracketSeparator.setVisibility(View.GONE);
            owner.activity.formatButton.setVisibility(View.GONE);
            owner.activity.formatSeparator.setVisibility(View.GONE);
            owner.activity.meteringButton.setVisibility(View.GONE);
            owner.activity.meteringSeparator.setVisibility(View.GONE);
            owner.activity.timerButton.setVisibility(View.GONE);
        }
        else {
            // Any mode other than 0 lands here, so an unexpected value is also reset to photo mode
            // 0.
            owner.activity.captureMode = 0;
            owner.activity.modeButton.setImageResource(R.drawable.ic_videocam);
            owner.activity.flashButton.setVisibility(View.VISIBLE);
            owner.activity.flashSeparator.setVisibility(View.VISIBLE);
            owner.activity.bracketButton.setVisibility(View.VISIBLE);
            owner.activity.bracketSeparator.setVisibility(View.VISIBLE);
            owner.activity.formatButton.setVisibility(View.VISIBLE);
            owner.activity.formatSeparator.setVisibility(View.VISIBLE);
            owner.activity.meteringButton.setVisibility(View.VISIBLE);
            owner.activity.meteringSeparator.setVisibility(View.VISIBLE);
            owner.activity.timerButton.setVisibility(View.VISIBLE);
        }
        owner.activity.captureButton.setMode(owner.activity.captureMode);
        owner.activity.prefsEditor.putInt(owner.activity.getString(R.string.key_photo_video), owner.activity.captureMode);
        // commit() stores the mode synchronously before the slide-left animation starts.
        owner.activity.prefsEditor.commit();

        owner.activity.modeButton.startAnimation(owner.activity.slideLeftAnimation);

        //collapse extended UI elements
        if (owner.activity.settingsLayout.getVisibility() == View.VISIBLE &&
                (owner.activity.collapseAnimation.hasEnded() || !owner.activity.collapseAnimation.hasStarted()))
            owner.activity.settingsLayout.startAnimation(owner.activity.collapseAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
