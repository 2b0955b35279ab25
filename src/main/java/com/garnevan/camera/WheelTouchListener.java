package com.garnevan.camera;

import android.view.MotionEvent;
import android.view.View;

//Turn the wheel by dragging around its centre
class WheelTouchListener implements View.OnTouchListener {
    final MainActivity activity;
    private double lastAngle;

    WheelTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        double angle = Math.toDegrees(Math.atan2(event.getY() - v.getHeight() / 2f, event.getX() - v.getWidth() / 2f));
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // The shorter way round, so crossing the left edge does not jump a whole turn
            double delta = (angle - lastAngle + 540) % 360 - 180;
            activity.wheelView.addAngle((float) delta);
            activity.applyWheelValue();
        }
        lastAngle = angle;
        return true;
    }
}
