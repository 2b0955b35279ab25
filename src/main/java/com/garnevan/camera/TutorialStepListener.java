/*
 * Advances a showcase tutorial one step per click, using the activity's tutorialStep counter as
 * its state. Steps 0 to 4 each retitle the showcase and point it at one control: white balance,
 * ISO, shutter, exposure compensation, then the wheel. Step 5 removes the target and shows a ready
 * screen with a start button. Step 6 hides the showcase and tells the orientation helper that the
 * tutorial is finished. The counter is incremented after every click, whatever the step.
 */
package com.garnevan.camera;

import android.os.Build;
import android.view.View;

import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.garnevan.camera.dialog.DeviceWarningDialog;

import java.util.Locale;

class TutorialStepListener implements View.OnClickListener {
    final MainActivity activity;

    TutorialStepListener(MainActivity parent) {
        this.activity = parent;
    }

    @Override
    public void onClick(View v) {
        switch (this.activity.tutorialStep) {
            case 0:
                this.activity.showcaseView.setContentTitle(this.activity.getString(R.string.wb_title));
                this.activity.showcaseView.setContentText(this.activity.getString(R.string.wb_msg));
                this.activity.showcaseView.setShowcase(new ViewTarget(this.activity.whiteBalanceButton), true);
                break;
            case 1:
                this.activity.showcaseView.setContentTitle(this.activity.getString(R.string.iso_title));
                this.activity.showcaseView.setContentText(this.activity.getString(R.string.iso_msg));
                this.activity.showcaseView.setShowcase(new ViewTarget(this.activity.isoButton), true);
                break;
            case 2:
                this.activity.showcaseView.setContentTitle(this.activity.getString(R.string.ss_title));
                this.activity.showcaseView.setContentText(this.activity.getString(R.string.ss_msg));
                this.activity.showcaseView.setShowcase(new ViewTarget(this.activity.shutterButton), true);
                break;
            case 3:
                this.activity.showcaseView.setContentTitle(this.activity.getString(R.string.exp_comp_title));
                this.activity.showcaseView.setContentText(this.activity.getString(R.string.exp_comp_msg));
                this.activity.showcaseView.setShowcase(new ViewTarget(this.activity.compensationButton), true);
                break;
            case 4:
                this.activity.showcaseView.setContentTitle(this.activity.getString(R.string.wheel_title));
                this.activity.showcaseView.setContentText(this.activity.getString(R.string.wheel_msg));
                // The highlight is sized from the wheel's height: two thirds of it, by 9/7 of
                // that, with integer division at each step. For a height of 700 this gives 466 by
                // 599.
                this.activity.showcaseDrawer.setSize((this.activity.wheelView.getHeight() * 2) / 3, (((this.activity.wheelView.getHeight() * 2) / 3) * 9) / 7);
                this.activity.showcaseView.setShowcase(new ViewTarget(this.activity.wheelView), true);
                break;
            case 5:
                this.activity.showcaseView.setTarget(Target.NONE);
                this.activity.showcaseView.setContentTitle(this.activity.getString(R.string.ready_title));
                // The empty text clears the previous step's message.
                this.activity.showcaseView.setContentText("");
                this.activity.showcaseView.setButtonText(this.activity.getString(R.string.start));
                break;
            case 6:
                this.activity.showcaseView.hide();
                // The orientation helper is told before the device check, so it is notified on
                // every device.
                this.activity.orientationHelper.onTutorialFinished();
                // Nexus 6 on API 22 gets an extra warning once the tutorial is over
                if (Build.MODEL.toUpperCase(Locale.US).contains("NEXUS 6") && Build.VERSION.SDK_INT == 22) {
                    new DeviceWarningDialog(this.activity.appContext).show();
                    break;
                }
                break;
        }
        // Past step 6 no case matches, so further clicks only keep increasing the counter.
        this.activity.tutorialStep++;
    }
}
