/*
 * On a click, and only while no captures are pending, it prepares the flip animator for the
 * current screen rotation, swaps cameraId between the back and front ids, sets the button to the
 * matching icon and starts the animation.
 */
package com.garnevan.camera;

import android.view.Surface;
import android.view.View;

class CameraSwitchClickListener implements View.OnClickListener {
    final MainActivity activity;

    CameraSwitchClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.pendingCaptures <= 0) {
            // Rotations 0 and 180 flip around Y and rotations 90 and 270 around X, with 180 and
            // 270 turning in the positive direction. Each path ends at a full turn, and any other
            // rotation keeps the previous property and values.
            switch(activity.orientationHelper.getOrientation()) {
                case Surface.ROTATION_0:
                    activity.flipAnimator.setPropertyName("rotationY");
                    activity.flipAnimator.setFloatValues(0f, -90f, -270f, -360f);
                    break;
                case Surface.ROTATION_90:
                    activity.flipAnimator.setPropertyName("rotationX");
                    activity.flipAnimator.setFloatValues(0f, -90f, -270f, -360f);
                    break;
                case Surface.ROTATION_180:
                    activity.flipAnimator.setPropertyName("rotationY");
                    activity.flipAnimator.setFloatValues(0f, 90f, 270f, 360f);
                    break;
                case Surface.ROTATION_270:
                    activity.flipAnimator.setPropertyName("rotationX");
                    activity.flipAnimator.setFloatValues(0f, 90f, 270f, 360f);
                    break;
                default:
                    break;
            }
            // Any id other than the back camera's counts as front, so the next camera is the back
            // one.
            if (activity.cameraId.equals(MainActivity.backCameraId)) {
                activity.switchButton.setImageResource(R.drawable.ic_camera_front);
                activity.cameraId = MainActivity.frontCameraId;
            } else {
                activity.switchButton.setImageResource(R.drawable.ic_camera_back);
                activity.cameraId = MainActivity.backCameraId;
            }
            activity.flipAnimator.start();
        }
    }
}
