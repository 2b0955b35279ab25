/*
 * Dispatches toolbar taps by view id. The settings button opens SettingActivity directly. Each
 * other handled button first installs its own end listener on the activity's single shared
 * slide-down animation, then starts that animation on itself, so the mode change happens when the
 * slide ends. Bracketing and metering are gated by the premium flag, and bracketing, format and
 * metering taps are ignored while captures are pending.
 */
package com.garnevan.camera;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.garnevan.camera.dialog.DeviceWarningDialog;
import com.garnevan.camera.dialog.IntroMessageDialog;

import java.util.Locale;

class ToolbarClickListener implements View.OnClickListener {
    final MainActivity activity;

    ToolbarClickListener(MainActivity parent) {
        this.activity = parent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_settings:
                Intent intent = new Intent();
                intent.setClass(this.activity.appContext, SettingActivity.class);
                this.activity.startActivity(intent);
                return;
            case R.id.button_flash:
                // The slide-down animation is shared by all buttons, so its listener must be set
                // right before each start. Otherwise the end callback would run the listener of
                // whichever button was tapped last.
                this.activity.slideDownAnimation.setAnimationListener(this.activity.flashEndListener);
                this.activity.flashButton.startAnimation(this.activity.slideDownAnimation);
                return;
            case R.id.button_bracket:
                // On this device model with API 22, a warning dialog replaces any bracketing
                // change. The check comes before the premium gate, so even premium users on that
                // device cannot change bracketing.
                if (Build.MODEL.toUpperCase(Locale.US).contains("NEXUS 6") && Build.VERSION.SDK_INT == 22) {
                    DeviceWarningDialog warning = new DeviceWarningDialog(this.activity.appContext);
                    warning.setMessage(R.string.bracket_msg_nexus_6);
                    warning.show();
                    return;
                } else if (!MainActivity.premiumUser) {
                    IntroMessageDialog bracketIntro = new IntroMessageDialog(this.activity.appContext);
                    bracketIntro.setMessage(R.string.intro_bracket_msg);
                    bracketIntro.show();
                    return;
                } else if (this.activity.pendingCaptures <= 0) {
                    this.activity.slideDownAnimation.setAnimationListener(this.activity.bracketEndListener);
                    this.activity.bracketButton.startAnimation(this.activity.slideDownAnimation);
                    return;
                } else {
                    return;
                }
            case R.id.button_grid:
                this.activity.slideDownAnimation.setAnimationListener(this.activity.gridEndListener);
                this.activity.gridButton.startAnimation(this.activity.slideDownAnimation);
                return;
            case R.id.button_format:
                if (this.activity.pendingCaptures <= 0) {
                    this.activity.slideDownAnimation.setAnimationListener(this.activity.formatEndListener);
                    this.activity.formatButton.startAnimation(this.activity.slideDownAnimation);
                    return;
                }
                return;
            case R.id.button_metering:
                if (!MainActivity.premiumUser) {
                    IntroMessageDialog meteringIntro = new IntroMessageDialog(this.activity.appContext);
                    meteringIntro.setMessage(R.string.intro_light_metering);
                    meteringIntro.show();
                    return;
                } else if (this.activity.pendingCaptures <= 0) {
                    this.activity.slideDownAnimation.setAnimationListener(this.activity.meteringEndListener);
                    this.activity.meteringButton.startAnimation(this.activity.slideDownAnimation);
                    return;
                } else {
                    return;
                }
            case R.id.button_timer:
                this.activity.slideDownAnimation.setAnimationListener(this.activity.timerEndListener);
                this.activity.timerButton.startAnimation(this.activity.slideDownAnimation);
                return;
            // Ids not listed here, including any other view that shares this listener, are
            // ignored.
            default:
                return;
        }
    }
}
