/*
 * Advances the exposure bracketing mode when the bracket button's slide-down animation ends,
 * cycling 0 to 1 to 2 and back to 0, each with its own icon and toast, then saves the mode and
 * slides the button back up. Mode 2 disables the format button and grays its icon. Leaving mode 2
 * re-enables that button only when RAW is supported, and restores the icon for the current format
 * mode. Entering mode 2 also shows an explanatory dialog until the user presses OK in it.
 */
package com.garnevan.camera;

import android.app.AlertDialog;
import android.view.animation.Animation;

class ExposureBracketAnimationListener implements Animation.AnimationListener {
    final MainActivity activity;

    ExposureBracketAnimationListener(MainActivity parent) {
        this.activity = parent;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        switch (this.activity.bracketMode) {
            case 0:
                this.activity.bracketMode = 1;
                this.activity.bracketButton.setImageResource(R.drawable.ic_bracket_3);
                this.activity.showToastResource(R.string.exposure_bracket_3);
                break;
            case 1:
                this.activity.bracketMode = 2;
                this.activity.bracketButton.setImageResource(R.drawable.ic_bracket_5);
                this.activity.showToastResource(R.string.exposure_bracket_5);
                // In mode 2 the format button is locked to the gray JPEG icon, so the format
                // cannot be changed while this mode is on.
                this.activity.formatButton.setEnabled(false);
                this.activity.formatButton.setImageResource(R.drawable.ic_jpg_gray);
                // The flag defaults to true, so the dialog appears on every entry into mode 2
                // until ExposureBracketDialogListener stores false under this key.
                if (this.activity.prefs.getBoolean("KEY_SHOW_EXPOSURE_BRACKETING_DIALOG", true)) {
                    new AlertDialog.Builder(this.activity.appContext, android.R.style.Theme_Material_Dialog_Alert).setTitle(R.string.exposure_bracketing_title).setMessage(R.string.exposure_bracketing_msg).setPositiveButton(R.string.ok, new ExposureBracketDialogListener(this)).show();
                    break;
                }
                break;
            case 2:
                this.activity.bracketMode = 0;
                this.activity.bracketButton.setImageResource(R.drawable.ic_bracket_off);
                this.activity.showToastResource(R.string.exposure_bracket_off);
                // Without RAW support, the format button stays disabled and gray after bracketing
                // is turned off. A formatMode outside 0 to 2 leaves the icon as it was.
                if (this.activity.rawSupported) {
                    this.activity.formatButton.setEnabled(true);
                    switch (this.activity.formatMode) {
                        case 0:
                            this.activity.formatButton.setImageResource(R.drawable.ic_jpg_only);
                            break;
                        case 1:
                            this.activity.formatButton.setImageResource(R.drawable.ic_raw_jpg);
                            break;
                        case 2:
                            this.activity.formatButton.setImageResource(R.drawable.ic_raw_only);
                            break;
                    }
                }
                break;
        }
        // commit writes synchronously, so the new mode is stored before the slide-up starts. A
        // mode outside 0 to 2 is left unchanged by the switch but is still saved.
        this.activity.prefsEditor.putInt(this.activity.getString(R.string.key_bracket_state), this.activity.bracketMode);
        this.activity.prefsEditor.commit();
        this.activity.bracketButton.startAnimation(this.activity.slideUpAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
