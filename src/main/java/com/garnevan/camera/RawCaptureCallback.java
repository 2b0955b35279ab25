package com.garnevan.camera;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

//Permits the auto-focus trigger to be cancelled after a certain number of shots
class RawCaptureCallback extends CameraCaptureSession.CaptureCallback {
    final MainActivity activity;

    RawCaptureCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
                                   TotalCaptureResult result) {
        // Each completion replaces the stored result, so only the latest one is kept.
        activity.lastCaptureResult = result;
        // This decides exactly the cases PhotoCaptureCallback does not. With burstTotal 3, the
        // cancel fires on the third completion.
        activity.rawBurstTotal++;
        //cancel auto-focus trigger once all shots of the burst are taken
        if ((activity.formatMode != 0 && activity.bracketMode != 2) && activity.rawBurstTotal >= activity.burstTotal)
            activity.cancelAutoFocus();
    }
}
