/*
 * Mirrors touch state onto a CaptureButton: a press sets its pressed flag and a release or cancel
 * clears it, each time calling invalidate() so the button redraws in its new state.
 */
package com.garnevan.camera.view;

import android.view.MotionEvent;
import android.view.View;

class CaptureButtonTouchListener implements View.OnTouchListener {
    final CaptureButton button;

    CaptureButtonTouchListener(CaptureButton button) {
        this.button = button;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Masking drops the pointer index bits so the action compares as plain DOWN, UP or CANCEL.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                button.pressed = true;
                button.invalidate();
                break;
            case MotionEvent.ACTION_UP:
            // Cancel is handled like up so an aborted gesture never leaves the button drawn as
            // pressed.
            case MotionEvent.ACTION_CANCEL:
                button.pressed = false;
                button.invalidate();
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own handling, such as click
        // detection, still runs.
        return false;
    }

}
