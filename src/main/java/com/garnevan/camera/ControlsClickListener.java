/*
 * Handles clicks on the five control buttons. If the settings panel is showing and not already
 * mid-collapse, it starts collapsing the panel. It then switches the clicked control between auto
 * and manual, and it calls startPreview at the end.
 */
package com.garnevan.camera;

import android.view.View;

class ControlsClickListener implements View.OnClickListener {
    final MainActivity activity;

    ControlsClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        //collapse settings layout when a control button is clicked
        if (activity.settingsLayout.getVisibility() == View.VISIBLE &&
                (activity.collapseAnimation.hasEnded() || !activity.collapseAnimation.hasStarted()))
            activity.settingsLayout.startAnimation(activity.collapseAnimation);

        // Focus, white balance, ISO and shutter return to auto only when the button is already
        // selected and in manual mode. Any other click, including the first click on an auto
        // control, switches that control to manual, or locks it in the case of white balance.
        switch (v.getId()) {
            case R.id.button_focus:
                if (activity.focusButton.isSelected() && !activity.focusButton.isAuto())
                    activity.enableAutoFocus();
                else
                    activity.enableManualFocus();
                break;
            case R.id.button_white_balance:
                if (activity.whiteBalanceButton.isSelected() && !activity.whiteBalanceButton.isAuto())
                    activity.enableAutoWhiteBalance();
                else
                    activity.lockWhiteBalance();
                break;
            case R.id.button_iso:
                if (activity.isoButton.isSelected() && !activity.isoButton.isAuto())
                    activity.enableAutoIso();
                else
                    activity.enableManualIso();
                break;
            case R.id.button_shutter_speed:
                if (activity.shutterButton.isSelected() && !activity.shutterButton.isAuto())
                    activity.enableAutoShutter();
                else
                    activity.enableManualShutter();
                break;
            // Compensation depends on selection alone: an unselected button enables manual
            // compensation, and a selected one resets it.
            case R.id.button_exposure_compensation:
                if (!activity.compensationButton.isSelected())
                    activity.enableManualCompensation();
                else
                    activity.resetCompensation();
                break;
        }
        // startPreview runs after every click, even when the view's id matches no case.
        activity.startPreview();
    }
}
