package com.garnevan.camera;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

//Permits the auto-focus trigger to be cancelled after a certain number of shots
class PhotoCaptureCallback extends CameraCaptureSession.CaptureCallback {
    final MainActivity activity;

    PhotoCaptureCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
                                   TotalCaptureResult result) {
        // Every completion counts. With >=, the cancel repeats on each later completion until the
        // counter is reset. This callback decides only when formatMode is 0 or bracketMode is 2.
        activity.jpegBurstTotal++;
        //cancel auto-focus trigger once all shots of the burst are taken
        if ((activity.formatMode == 0 || activity.bracketMode == 2) && activity.jpegBurstTotal >= activity.burstTotal)
            activity.cancelAutoFocus();
    }
}
