/*
 * A round capture button drawn as a coloured fill, a white outline and a centred icon. setMode
 * picks amber with a camera icon for mode 0, or red for mode 1. In mode 1, setRecording swaps in
 * the stop icon, doubles the fill inset and drops the outline. The pressed flag chooses the darker
 * pressedPaint when drawing, and the size is fixed at construction from the screen height.
 */
package com.garnevan.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.garnevan.camera.MainActivity;
import com.garnevan.camera.R;

public class CaptureButton extends ImageButton {
	private Bitmap photoIcon;
	private Bitmap videoIcon;
	private Bitmap stopIcon;
	private Paint pressedPaint;
	private Paint fillPaint;
	private Paint outlinePaint;
	// 0 photo, 1 video
	private int mode;
	private int size;
	private int strokeWidth;
	boolean pressed;
	private boolean recording = false;
	
	public CaptureButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView();
	}
	
	private void initView() {
		size = getPreferredSize();
		// With a screen height of 1800 the button is 440 px and the outline is 17 px.
		strokeWidth = size / 25;
		pressed = false;
		
		outlinePaint = new Paint();
		outlinePaint.setColor(Color.WHITE);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setStrokeWidth(strokeWidth);
		outlinePaint.setAntiAlias(true);
		
		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		
		pressedPaint = new Paint();
		pressedPaint.setStyle(Paint.Style.FILL);
		pressedPaint.setAntiAlias(true);
		
		setOnTouchListener(new CaptureButtonTouchListener(this));

		photoIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_camera_alt);
		videoIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_videocam);
		stopIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_stop);
	}
	
	private void drawOutline(Canvas canvas) {
		// An inset of one twentieth, 22 px at 440, keeps the stroked outline inside the view.
		int padding = getWidth() / 20;
		canvas.drawOval(padding, padding, getWidth()-padding, getHeight() - padding, outlinePaint);
	}
	
	private void drawButtonFill(Canvas canvas) {
		int padding = getWidth() / 20;
		if (recording) {
			padding *= 2;
		}
		if (pressed) {
			// The bottom edge uses the width too, which relies on the square size from onMeasure.
			canvas.drawOval(padding, padding, 
					getWidth()-padding, getWidth() - padding, pressedPaint);
		} else {
			canvas.drawOval(padding, padding, 
					getWidth()-padding, getWidth() - padding, fillPaint);
		}
	}
	
	private void drawIcon(Canvas canvas) {
		Bitmap icon = null;
		if (mode == 0) {
			icon = photoIcon;
		} else if (recording) {
			icon = stopIcon;
		} else {
			icon = videoIcon;
		}
		// Centred on size rather than the current width; the two match because onMeasure reports
		// size for both sides.
		canvas.drawBitmap(icon, 
				(size - icon.getWidth()) >> 1, 
				(size - icon.getHeight()) >> 1, null);
	}
	
	private int getPreferredSize() {
		return MainActivity.screenHeight * 11 / 45;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {	
		super.onDraw(canvas);
		
		drawButtonFill(canvas);
		if (!recording) {
			drawOutline(canvas);
		}
		drawIcon(canvas);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(size, size);
	}
	
	/**
	 * Values other than 0 and 1 leave the colours as they were, while drawIcon treats any non-zero
	 * mode as video.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		if (this.mode == 0) {
			fillPaint.setColor(Color.argb(192, 255, 175, 0));
			pressedPaint.setColor(Color.argb(224, 190, 130, 0));
		} else if (this.mode == 1) {
			fillPaint.setColor(Color.argb(192, 255, 0, 0));
			pressedPaint.setColor(Color.argb(224, 190, 0, 0));
		}
		invalidate();
	}

	public void setRecording(boolean recording) {
		this.recording  = recording;
		invalidate();
	}
}
