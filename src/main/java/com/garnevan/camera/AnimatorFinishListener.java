/*
 * Finishes a camera switch once the flip animation ends: the current cameraId is saved to
 * preferences, the camera is closed and the preview restarted. The other three animator callbacks
 * do nothing.
 */
package com.garnevan.camera;

import android.animation.Animator;

class AnimatorFinishListener implements Animator.AnimatorListener {
    final MainActivity activity;

    AnimatorFinishListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.prefsEditor.putString(activity.getString(R.string.key_camera_id), activity.cameraId);
        // commit() writes synchronously and returns only after the id is stored, ahead of
        // closeCamera and restartPreview.
        activity.prefsEditor.commit();

        activity.manualSetupNeeded = true;
        activity.closeCamera();
        activity.restartPreview();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
