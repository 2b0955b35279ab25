/*
 * Toggles the grid overlay between 0 (off) and 1 (on) when the grid button's slide-down animation
 * ends. It pushes the new state to the grid view, saves it to preferences and slides the button
 * back up.
 */
package com.garnevan.camera;

import android.view.animation.Animation;

class GridToggleAnimationListener implements Animation.AnimationListener {
    final MainActivity activity;

    GridToggleAnimationListener(MainActivity parent) {
        this.activity = parent;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // A state other than 0 or 1 is left as it is, but it is still passed to the grid view and
        // saved.
        switch (this.activity.gridState) {
            case 0:
                this.activity.gridState = 1;
                this.activity.gridButton.setImageResource(R.drawable.ic_grid_on);
                break;
            case 1:
                this.activity.gridState = 0;
                this.activity.gridButton.setImageResource(R.drawable.ic_grid_off);
                break;
        }
        // invalidate asks the grid view to redraw, so the overlay reflects the new state without
        // waiting for another draw.
        this.activity.gridView.setGridState(this.activity.gridState);
        this.activity.gridView.invalidate();
        this.activity.prefsEditor.putInt(this.activity.getString(R.string.key_grid_state), this.activity.gridState);
        this.activity.prefsEditor.commit();
        this.activity.gridButton.startAnimation(this.activity.slideUpAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
