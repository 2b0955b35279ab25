/*
 * An overlay that draws rule-of-thirds lines when its state is 1 and nothing otherwise. Every
 * constructor sets up the paint and starts with the grid off.
 */
package com.garnevan.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class GridView extends View {
	// 0 off, 1 rule-of-thirds grid
	private int gridState;
	private Paint gridPaint;

	public GridView(Context context) {
		super(context);
		initPaint();
	}
	
	public GridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}
	
	public GridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}
	
	public GridView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initPaint();
	}
	
	private void initPaint() {
		gridPaint = new Paint(); 
		gridPaint.setColor(Color.LTGRAY);
		gridPaint.setStrokeWidth(1.0f);
		gridPaint.setStyle(Paint.Style.STROKE);
		setGridState(0);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		
		switch(gridState) {
			case 1:
				// The lines fall at thirds of the canvas size, so 1080 by 1920 gets vertical lines
				// at 360 and 720 and horizontal lines at 640 and 1280.
				canvas.drawLine(0, height / 3, width, height / 3, gridPaint);
				canvas.drawLine(0, height*2 / 3, width, height*2 / 3, gridPaint);
				canvas.drawLine(width / 3, 0, width / 3, height, gridPaint);
				canvas.drawLine(width*2 /3, 0, width*2/3, height, gridPaint);
				break;
		}
	}
	
	/**
	 * Only state 1 draws anything; any other value behaves like 0.
	 */
	public void setGridState(int gridState) {
		this.gridState = gridState;
	}
}
