/*
 * Receives camera device state changes. On open it stores the device, builds the capture session,
 * releases cameraLock and, if the preview view exists, applies the transform for that view's size.
 * On disconnect or error it releases the same lock, closes the device and clears the stored
 * reference.
 */
package com.garnevan.camera;

import android.hardware.camera2.CameraDevice;
import android.util.Log;

class CameraStateCallback extends CameraDevice.StateCallback {
    final MainActivity activity;

    CameraStateCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOpened(CameraDevice cameraDevice) {
        // This method is called when the cameraDevice is ready to use
        Log.i("Camera_MainActivity", "camera is opened");
        activity.cameraDevice = cameraDevice;
        activity.createCaptureSession();
        // cameraLock is released on every path, including disconnect and error, so whatever is
        // waiting on it is not left blocked when opening fails.
        activity.cameraLock.release();
        if (activity.cameraView != null)
            activity.configureTransform(activity.cameraView.getWidth(), activity.cameraView.getHeight());
    }

    @Override
    public void onDisconnected(CameraDevice cameraDevice) {
        // This method is called when cameraDevice is no longer available
        Log.i("Camera_MainActivity", "CameraDevice.StateCallback onDisconnected");
        activity.cameraLock.release();
        cameraDevice.close();
        activity.cameraDevice = null;
    }

    @Override
    public void onError(CameraDevice cameraDevice, int error) {
        Log.i("Camera_MainActivity", "CameraDevice.StateCallback onError");
        activity.cameraLock.release();
        cameraDevice.close();
        activity.cameraDevice = null;
    }
}
