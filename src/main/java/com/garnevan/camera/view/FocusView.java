/*
 * A square focus reticle made of a thin outer ring and an inner circle over the middle third,
 * drawn through a clip that cuts a cross through the centre. The inner circle is white, or green
 * when focused is set. onMeasure takes the smaller resolved side, using a dimension resource when
 * the parent leaves a side unspecified.
 */
package com.garnevan.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import com.garnevan.camera.R;

public class FocusView extends View {
	private Paint ringPaint;
	private Paint crossPaint;
	private Paint focusedPaint;
	private boolean focused;
	
	public FocusView(Context context) {
		super(context);
		initPaints();
	}
	
	public FocusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}
	
	public FocusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}
	
	private void initPaints() {
		ringPaint = new Paint();
		ringPaint.setColor(Color.WHITE);
		ringPaint.setStrokeWidth(2.0f);
		ringPaint.setStyle(Paint.Style.STROKE);
		
		crossPaint = new Paint();
		crossPaint.setColor(Color.WHITE);
		crossPaint.setStyle(Paint.Style.STROKE);
		crossPaint.setStrokeWidth(3.0f);
		crossPaint.setAntiAlias(true);
		
		focusedPaint = new Paint();
		focusedPaint.setColor(Color.GREEN);
		focusedPaint.setStyle(Paint.Style.STROKE);
		focusedPaint.setStrokeWidth(3.0f);
		focusedPaint.setAntiAlias(true);
	}
	
	/**
	 * EXACTLY and AT_MOST both take the offered size, so under AT_MOST the view uses the whole
	 * limit.
	 */
	private int resolveDimension(int measureMode, int value) {
		switch (measureMode) {
		case MeasureSpec.EXACTLY:
		case MeasureSpec.AT_MOST:
			return value;
		case MeasureSpec.UNSPECIFIED:
		default:
			return getResources().getDimensionPixelSize(R.dimen.focus_view_size);
		}
	}
	
	private void drawRing(Canvas canvas) {
		// The 2-pixel stroke is centred on the path, so a 1-pixel inset keeps the ring from being
		// cut off at the edges.
		canvas.drawOval(1.0f, 1.0f, getWidth()-1, getHeight()-1, ringPaint);
	}
	
	private void drawFocusArea(Canvas canvas) {
		// Clips to the view within the parent's clip, then cuts out a centre band 1/15 wide each
		// way, so at 150 px the bands cover 70 to 80. The inner circle never reaches the centre,
		// where the bands cross.
		canvas.clipRect(0, 0, getWidth(), getHeight(), Region.Op.INTERSECT);
		canvas.clipRect(getWidth() * 7 / 15, 0, getWidth() * 8 / 15, getHeight(), Region.Op.DIFFERENCE);
		canvas.clipRect(0, getHeight() * 7 / 15, getWidth(), getHeight() * 8 / 15, Region.Op.DIFFERENCE);
		if (!focused) {
			// The circle spans the middle third, 50 to 100 at 150 px, and the clip bands split it
			// into four arcs.
			canvas.drawOval(
				new RectF(getWidth() / 3, getHeight() / 3, getWidth() * 2 / 3, getHeight() * 2 /3), 
				crossPaint);
		} else {
			canvas.drawOval(
				new RectF(getWidth() / 3, getHeight() / 3, getWidth() * 2 / 3, getHeight() * 2 /3),
				focusedPaint);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		drawRing(canvas);
		drawFocusArea(canvas);
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        int widthMeasureMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMeasureMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int w = resolveDimension(widthMeasureMode, widthSize);
        int h = resolveDimension(heightMeasureMode, heightSize);
        
        // Example: a width of exactly 300 and a height of at most 200 give a 200 by 200 view.
        int size = Math.min(w, h);
        setMeasuredDimension(size, size);
    }
}
