/*
 * Applies a prepared matrix to the camera preview view's transform and logs the call; because it
 * changes a view, it needs the UI thread.
 */
package com.garnevan.camera;

import android.graphics.Matrix;
import android.util.Log;

class SetTransformRunnable implements Runnable {
    final MainActivity activity;
    private final Matrix matrix;

    SetTransformRunnable(MainActivity activity, Matrix matrix) {
        this.activity = activity;
        this.matrix = matrix;
    }

    @Override
    public void run() {
        Log.i("Camera_MainActivity", "cameraview set transform");
        activity.cameraView.setTransform(matrix);
    }
}
