/*
 * A TextureView that sizes itself to the width:height ratio given to setAspectRatio by shrinking
 * one side of the space offered. A zero on either side of the ratio means the full offered size is
 * used. setOrientation swaps the stored ratio so it is wide in landscape and tall otherwise.
 */
package com.garnevan.camera.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.TextureView;

public class CameraView extends TextureView {
	private int ratioWidth;
	private int ratioHeight;

	public CameraView(Context context) {
		this(context, null);
	}

	public CameraView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CameraView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAspectRatio(int width, int height) {
		if (width < 0 || height < 0) {
			throw new IllegalArgumentException("Size cannot be negative");
		}
		ratioWidth = width;
		ratioHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (ratioWidth == 0 || ratioHeight == 0) {
			setMeasuredDimension(width, height);
		} else {
			//fit to width
			if (width < height * ratioWidth / ratioHeight) {
				// Example: a 4:3 ratio in 1080 by 1920 gives 1920 * 4 / 3 = 2560, which is above
				// 1080, so the view measures 1080 by 810.
				setMeasuredDimension(width, width * ratioHeight / ratioWidth);
			}
			//fit to height
			else {
				setMeasuredDimension(height * ratioWidth / ratioHeight, height);
			}
		}
	}
	
	/**
	 * Only the fields change here; onMeasure reads them on its next pass.
	 */
	public void setOrientation(int orientation) {
		//landscape
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (ratioWidth < ratioHeight) {
				int temp = ratioWidth;
				ratioWidth = ratioHeight;
				ratioHeight = temp;
			}
		} 
		//portrait
		else {
			if (ratioWidth > ratioHeight) {
				int temp = ratioWidth;
				ratioWidth = ratioHeight;
				ratioHeight = temp;
			}
		}
	}
}
