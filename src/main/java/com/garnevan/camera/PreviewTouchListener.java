/*
 * When a finger lifts, the tap is turned into a position for the focus square and into relative
 * coordinates passed to the activity's focusAt.
 */
package com.garnevan.camera;

import android.view.MotionEvent;
import android.view.View;

//Move the focus square to a tapped point and focus and meter there
class PreviewTouchListener implements View.OnTouchListener {
    final MainActivity activity;

    PreviewTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Views of zero size are skipped so the divisions below never divide by zero.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && v.getWidth() > 0 && v.getHeight() > 0) {
            // Event coordinates are relative to the view, so adding the view's position places the
            // square in the parent, and half its size centres it.
            activity.focusView.setX(v.getX() + event.getX() - activity.focusView.getWidth() / 2f);
            activity.focusView.setY(v.getY() + event.getY() - activity.focusView.getHeight() / 2f);
            activity.focusView.setVisibility(View.VISIBLE);
            activity.focusView.startAnimation(activity.scaleDownAnimation);
            // Example: a tap at x=540 in a 1080-wide view passes 0.5.
            activity.focusAt(event.getX() / v.getWidth(), event.getY() / v.getHeight());
        }
        // Returning true for every event keeps the gesture coming here, so ACTION_UP arrives.
        return true;
    }
}
