/*
 * Button for one manual camera control, with its look chosen by its view id. applyActiveState and
 * applyDisabledState set the icon, text colour and enabled flag, and both set auto to true for the
 * five known ids. setAuto and setValue then mark the control as manual and show its current value.
 * While auto is false, onDraw overlays a lock icon in the top-right corner and setValue highlights
 * the text.
 */
package com.garnevan.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

import com.garnevan.camera.R;

public class ManualButton extends Button {
    private Paint paint = new Paint();
    private Bitmap lockIcon;
    private boolean auto;

    public ManualButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);

        // The lock bitmap is decoded once here and reused on every draw.
        lockIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_lock);
    }

    public void applyActiveState() {
        switch (getId()) {
            case R.id.button_focus:
                auto = true;
                setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_focus, 0, 0);
                break;
            case R.id.button_white_balance:
                auto = true;
                setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_wb, 0, 0);
                break;
            case R.id.button_iso:
                auto = true;
                setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_iso, 0, 0);
                break;
            case R.id.button_shutter_speed:
                auto = true;
                setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_shutter_speed, 0, 0);
                break;
            case R.id.button_exposure_compensation:
                auto = true;
                // Only exposure compensation resets its text to a default here; the other controls
                // keep whatever value text they last had.
                setText(R.string.default_exposure_compensation);
                setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_exposure, 0, 0);
                break;
            default:
                break;
        }

        // The colour and enabled flag are set after the switch, so they apply to every id,
        // including ones the switch ignores.
        setTextColor(getResources().getColor(R.color.text_normal));
        setEnabled(true);
    }

    public void applyDisabledState() {
        switch (getId()) {
            case R.id.button_focus:
                auto = true;
                setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_focus_gray, 0, 0);
                break;
            case R.id.button_white_balance:
                auto = true;
                setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_wb_gray, 0, 0);
                break;
            case R.id.button_iso:
                auto = true;
                setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_iso_gray, 0, 0);
                break;
            case R.id.button_shutter_speed:
                auto = true;
                setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_shutter_speed_gray, 0, 0);
                break;
            case R.id.button_exposure_compensation:
                // Unlike the active state, the disabled state leaves the exposure text unchanged.
                auto = true;
                setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_exposure_gray, 0, 0);
                break;
            default:
                break;
        }

        setTextColor(getResources().getColor(R.color.text_disabled));
        setEnabled(false);
    }

    public boolean isAuto() {
        return auto;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The text and icon are drawn first so the lock icon lies on top of them.
        super.onDraw(canvas);
        if (!isAuto()) {
            // The icon sits 10 px in from the top and right edges: on a 200 px wide canvas with a
            // 40 px icon, its left edge is at 150.
            canvas.drawBitmap(lockIcon, canvas.getWidth() - lockIcon.getWidth() - 10, 10, paint);
        }
    }

    /**
     * This does not call invalidate(), so the lock icon appears or disappears only at the next
     * redraw.
     */
    public void setAuto(boolean auto) {
        this.auto = auto;
    }

    public void setValue(String text) {
        setText(text);
        // The disabled colour takes precedence, so a manual control that is disabled is still
        // shown greyed rather than highlighted.
        if (!isEnabled()) {
            setTextColor(getResources().getColor(R.color.text_disabled));
        } else if (!auto) {
            setTextColor(getResources().getColor(R.color.text_highlight));
        } else {
            setTextColor(getResources().getColor(R.color.text_normal));
        }
    }
}
