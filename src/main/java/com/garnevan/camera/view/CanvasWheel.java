/*
 * A dial that lays a sorted range of camera-setting values along a 75-degree arc and turns an
 * indicator to the current value's angle. A type setter fills values and angleStep, the degrees
 * between neighbouring entries. setValue and getValue convert between value and angle by linear
 * interpolation, and addAngle moves the angle within 0 to 75. values and angleStep are static, so
 * all instances share one range.
 */
package com.garnevan.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Rational;
import android.view.View;

import com.garnevan.camera.MainActivity;
import com.garnevan.camera.R;

import java.util.ArrayList;
import java.util.List;

public class CanvasWheel extends View {
	private float labelHeight;
	// 0 kelvin, 1 diopter, 2 ISO, 3 shutter speed, 4 exposure compensation
	private int type = 6;
	private Bitmap indicator;
	private float minLabelWidth;
	private float maxLabelWidth;
	private Paint labelPaint;
	private Paint textPaint;
	private Paint arcPaint;
	private Paint linePaint;
	private String minLabel;
	private String maxLabel;
	private float strokeWidth;

	//camera setting value range
	private static float[] values = new float[] {};
	
	/**
	 * values is empty until a setter runs, and each setter builds it in ascending order. angleStep
	 * is 75 divided by the number of entries minus one, or 75 for a single entry.
	 */
	private static float angleStep;

	private float angle = 0;	//in degree

	public CanvasWheel(Context context) {
		super(context);
		initPaints(context);
	}

	public CanvasWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints(context);
	}

	public CanvasWheel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints(context);
	}

	/**
	 * Drops trailing digits until at most 100 remains, then scales back, so 12345 gives 12000.
	 */
	private long floorToSignificant(long x) {
		long pow = 1;
		while(x > 100) {
			x /= 10;
			pow *= 10;
		}
		return x * pow;
	}
	
	/**
	 * Rounds up whenever a dropped digit is non-zero: 123 gives 130, while 3200 stays 3200.
	 */
	private long ceilToSignificant(long x) {
		long leading = x;
		long pow = 1;
		while(leading > 100) {
			leading /= 10;
			pow *= 10;
		}
		return x % pow == 0 ? x : (leading + 1) * pow;
	}
	
	/**
	 * Treats the input as nanoseconds. Up to 0.1 s it prints the integer reciprocal, so 125000
	 * gives 1/8000, or 1/8K with trimTrail. Up to 1 s it rounds to two decimals, so 250000000
	 * gives 0.25; beyond that it rounds to one.
	 */
	public String formatShutterSpeed(long shutterSpeed, boolean trimTrail) {
		String result = "";
		if(shutterSpeed == 0) {
			result = "0";
		} else if(shutterSpeed <= 100000000) {
			long shutterSpeedRev = 1000000000 / shutterSpeed;
			if(trimTrail && shutterSpeedRev >= 1000) {
				result = "1/" + (shutterSpeedRev / 1000) + "K";
			} else {
				result = "1/" + shutterSpeedRev;
			}
		} else if(shutterSpeed <= 1000000000) {
			result = Math.round(shutterSpeed/1000000000f*100)/100f+"";
		} else {
			result = Math.round(shutterSpeed/1000000000f*10)/10f+"";
		}
		return result;
	}

	private void drawCircles(Canvas canvas) {
		canvas.drawOval(
				new RectF(strokeWidth / 2, strokeWidth / 2, getWidth() - strokeWidth / 2,
						getHeight() - strokeWidth / 2), arcPaint);
		canvas.drawOval(strokeWidth, strokeWidth, getWidth() - strokeWidth,
				getHeight() - strokeWidth, linePaint);
	}

	private void drawUnitLabel(Canvas canvas) {
		// The initial type of 6 matches no case here, so no unit label is drawn until a setter
		// picks a type. The y position also uses the width, which centres the label only because
		// onMeasure makes the view square.
		switch (type) {
			case 1:
				canvas.drawText("DIOP", getWidth() / 2, getWidth() / 2, textPaint);
				break;
			case 0:
				canvas.drawText("KELVIN", getWidth() / 2, getWidth() / 2, textPaint);
				break;
			case 2:
				canvas.drawText("ISO", getWidth() / 2, getWidth() / 2, textPaint);
				break;
			case 3:
				canvas.drawText("SEC", getWidth() / 2, getWidth() / 2, textPaint);
				break;
			case 4:
				canvas.drawText("EV", getWidth() / 2, getWidth() / 2, textPaint);
				break;
		}
	}

	/**
	 * Each label is centred across the band on the middle line, with a tick at the band's inner
	 * edge. The max label is drawn after a 75-degree turn about the centre, and the turn is undone
	 * afterwards.
	 */
	private void drawMinMaxLabels(Canvas canvas) {
		canvas.drawText(minLabel, (strokeWidth- minLabelWidth) / 2, 
				getWidth() / 2 + labelHeight / 2, labelPaint);
		canvas.drawLine(strokeWidth - 5, getWidth() / 2, strokeWidth + 5, getWidth() / 2,
				labelPaint);

		canvas.rotate(75, getWidth() / 2, getHeight() / 2);
		canvas.drawText(maxLabel, (strokeWidth - maxLabelWidth) / 2,
				getWidth() / 2 + labelHeight / 2, labelPaint);
		canvas.drawLine(strokeWidth - 5, getWidth() / 2, strokeWidth + 5, getWidth() / 2,
				labelPaint);
		canvas.rotate(-75, getWidth() / 2, getHeight() / 2);
	}

	/**
	 * The rotation is left in place, so this must remain the last draw in onDraw.
	 */
	private void drawIndicator(Canvas canvas) {
		canvas.rotate(angle, getWidth() / 2, getHeight() / 2);
		canvas.drawBitmap(indicator, strokeWidth + 5,
				getWidth() / 2 - indicator.getHeight() / 2, labelPaint);
	}

	/**
	 * Diopter and EV are truncated to one decimal, so 2.37 shows as 2.3; kelvin and ISO drop the
	 * fraction.
	 */
	private String getMaxText() {
		String s = "";
		switch (type) {
			case 1:
				s = (int)(values[values.length-1]*10) / 10f+"";
				break;
			case 0:
				s = (int)values[values.length-1]+"";
				break;
			case 2:
				s = (int)values[values.length-1]+"";
				break;
			case 3:
				s = formatShutterSpeed((long) values[values.length - 1], true);
				break;
			case 4:
				s = (int)(values[values.length-1]*10) / 10f+"";
				break;
		}
		return s;
	}

	private String getMinText() {
		String s = "";
		switch (type) {
			case 1:
				s = (int)(values[0]*10) / 10f+"";
				break;
			case 0:
				s = (int)(values[0])+"";
				break;
			case 2:
				s = (int)(values[0])+"";
				break;
			case 3:
				s = formatShutterSpeed((long) values[0], true);
				break;
			case 4:
				s = values[0]+"";
				break;
			default:
				s = (int)(values[0]*10) / 10f+"";
				break;
		}
		return s;
	}
	
	/**
	 * initPaints uses this for the first strokeWidth, so the static screen height needs a value by
	 * the time the view is constructed.
	 */
	private int getPreferredSize() {
		return MainActivity.screenHeight * 3 /5;
	}

	protected void initPaints(Context context) {
		float scale = getResources().getDisplayMetrics().density;

		textPaint = new Paint();
		textPaint.setTextSize((int) (14 * scale + 0.5f));
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(Color.GRAY);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setAntiAlias(true);

		strokeWidth = getPreferredSize() / 10;
		arcPaint = new Paint();
		arcPaint.setColor(Color.argb(64, 128, 128, 128));
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(strokeWidth);
		arcPaint.setAntiAlias(true);

		linePaint = new Paint();
		linePaint.setColor(Color.rgb(255, 255, 255));
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(1);
		linePaint.setAntiAlias(true);

		labelPaint = new Paint();
		labelPaint.setColor(Color.WHITE);
		labelPaint.setAntiAlias(true);
		labelPaint.setTextSize((int) (12 * scale + 0.5f));
		labelPaint.setTextAlign(Paint.Align.LEFT);
		labelPaint.setStrokeWidth(3);
		
		indicator = BitmapFactory.decodeResource(getResources(), R.drawable.ic_selector);
		Rect bounds = new Rect();
		labelPaint.getTextBounds("a", 0, 1, bounds);
		labelHeight = bounds.height();
	}
	
	/**
	 * Only type 0 sets a range here, kelvin from 1000 to 10000; any other type keeps the previous
	 * range.
	 */
	public void setType(int type) {
		setVisibility(VISIBLE);
		this.type = type;
		switch (this.type) {
		case 0:
			values = new float[] { 1000, 2000, 3000, 4000, 5000, 6000, 7000, 8000,
					9000, 10000 };
			angleStep = 75f / (values.length - 1);
			break;
		}
	}
	
	/**
	 * Takes the first neighbouring pair the value lies between, found by a non-positive product of
	 * differences. Kelvin 5500 stops at index 4 and gives 4 * 8.33 + 4.17 = 37.5. If no pair
	 * qualifies, or there is a single entry, the angle is 75.
	 */
	public void setValue(float value) {
		if (values.length == 0) {
			return;
		}
		int fromPos = -1;
		for (fromPos = 0; fromPos < values.length - 1; fromPos++) {
			if ((values[fromPos]-value) * (values[fromPos+1]-value) <= 0) {
				break;
			}
		}
		if (fromPos == values.length - 1) {
			angle = 75;
		} else if (Math.abs(values[fromPos+1] - values[fromPos]) < 0.0001f) {
			angle = angleStep * fromPos;
		} else {
			float add = angleStep * (value - values[fromPos]) / (values[fromPos + 1] - values[fromPos]);
			angle = fromPos * angleStep + add;
		}
		invalidate();
	}
	
	public float getAngle() {
		return angle;
	}
	
	public int getType() {
		return type;
	}

	public void addAngle(float d) {
		if (angle + d >= 75) {
			angle = 75;
		} else if (angle + d <= 0) {
			angle = 0;
		} else {
			angle += d;
		}
		invalidate();
	}

	/**
	 * Inverse of setValue: angle 37.5 in the kelvin range gives index 4, add -4.17 and 5000 + 1000
	 * * 0.5 = 5500. add is zero or negative, hence -add. From the last entry on, and so at 75
	 * in a single-entry range (angleStep 75, index 1), the last entry is returned.
	 */
	public float getValue() {
		int fromPos =  (int) (angle / angleStep);
		float add = fromPos * angleStep - angle;
		if (fromPos >= values.length-1) {
			return values[values.length-1];
		} else {
			return values[fromPos] + (values[fromPos + 1] - values[fromPos])
				   * (-add / angleStep);	
		}
	}

	/**
	 * The band width is the wider end label plus 20 pixels, recomputed every frame so that longer
	 * labels widen the ring.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	
		minLabel = getMinText();
		maxLabel = getMaxText();
		minLabelWidth = labelPaint.measureText(minLabel);
		maxLabelWidth = labelPaint.measureText(maxLabel);
		if (minLabelWidth > maxLabelWidth) {
			strokeWidth = minLabelWidth + 20;
			arcPaint.setStrokeWidth(strokeWidth);
			
		} else {
			strokeWidth = maxLabelWidth + 20;
			arcPaint.setStrokeWidth(strokeWidth);
		}

		drawCircles(canvas);
		drawUnitLabel(canvas);
		drawMinMaxLabels(canvas);
		drawIndicator(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		setMeasuredDimension(getPreferredSize(), getPreferredSize());
	}

	/**
	 * Only type 1 builds a range: whole diopters from 0, plus the maximum itself when it has a
	 * fraction. A maximum of 4.5 gives 0 to 4 then 4.5, with an angleStep of 15; a single entry
	 * gets an angleStep of 75.
	 */
	public void setDiopterValues(int type, float maxDioptre) {
		setVisibility(VISIBLE);
		this.type = type;
		switch (type) {
			case 1:
				int floor = (int) Math.floor(maxDioptre);
				//max value is not an integer
				if(maxDioptre - Math.floor(maxDioptre) > 0.0001f) {
					values = new float[floor+2];
					for(int i = 0; i < values.length-1; i++) {
						values[i] = i;
					}
					values[values.length - 1] = maxDioptre;
				} else {
					values = new float[floor+1];
					for(int i = 0; i < values.length; i++) {
						values[i] = i;
					}
				}
				if (values.length == 1) {
					angleStep = 75;
				} else {
					angleStep = 75f / (values.length - 1);
				}
				break;
		}
	}
	
	/**
	 * The limits are step counts. Counts of -10 and 10 at a step of 1/3 span -3.33 to 3.33, giving
	 * whole EVs -3 to 3 plus both fractional ends: nine entries and an angleStep of 9.375.
	 */
	public void setExposureValues(int type, long minValue, long maxValue, Rational step) {
		setVisibility(VISIBLE);
		this.type = type;
		switch (type) {
		case 4:
			//ev = value * step
			float minEV = step.floatValue() * minValue;
			float maxEV = step.floatValue() * maxValue;
			
			List<Float> evList = new ArrayList<Float>();
			for (long i = (int) Math.ceil(minEV); i <= (int) Math.floor(maxEV); i += 1) {
				evList.add((float) i);
			}
			if(minEV < Math.ceil(minEV)) {
				evList.add(0, minEV);
			}
			if(Math.floor(maxEV) < maxEV) {
				evList.add(maxEV);
			}
			
			values = new float[evList.size()];
			for (int i = 0; i < evList.size(); i++) {
				values[i] = evList.get(i);
			}

			if (values.length == 1) {
				angleStep = 75;
			} else {
				angleStep = 75f / (values.length - 1);
			}
			break;
		}
	}

	public void setRangeValues(int type, long minValue, long maxValue) {
		setVisibility(VISIBLE);
		this.type = type;
		switch (type) {
		// Keeps the halvings of 0.1 s down to the minimum that lie below the maximum, in ascending
		// order, then prepends the minimum if it is shorter. From a 0.2 s maximum it adds 0.1 s
		// steps up to 1 s, then whole seconds. A minimum of 100000 and a maximum of 500000000 give
		// 100000, 195312, 390625 and onward to 100000000, then 200000000 to 500000000.
		case 3:
			List<Long> rangeList = new ArrayList<Long>();
			
			for(long i = 100000000; i >= minValue; i = i / 2) {
				if(i < maxValue) {
					rangeList.add(0, i);
				}
			}
			
			if(minValue < rangeList.get(0)) {
				rangeList.add(0, minValue);
			}
			
			//max value is at least 2/10
			if(maxValue >= 200000000) {
				//add value from 2/10 to 1S
				for(long i = 200000000; i <= 1000000000; i += 100000000) {
					rangeList.add(i);
					if(i + 100000000 >= maxValue) {
						break;
					}
				}
				
				if(maxValue < 2000000000) {
					rangeList.add(maxValue);
				} else {
					//add value from 2S to maxValue
					for(long i = 2000000000L; i <= maxValue; i += 1000000000) {
						rangeList.add(i);
					}
					if(rangeList.get(rangeList.size()-1) < maxValue) {
						rangeList.add(maxValue);
					}
				}
			} else {
				rangeList.add(maxValue);
			}
			
			values = new float[rangeList.size()];
			for (int i = 0; i < rangeList.size(); i++) {
				values[i] = rangeList.get(i);
			}
			
			if (values.length == 1) {
				angleStep = 75;
			} else {
				angleStep = 75f / (values.length - 1);
			}
			break;
		// Stops double from the rounded-up minimum to the rounded-down maximum, and a raw end is
		// added wherever rounding moved it. A range of 50 to 3200 gives 50, 100, 200, 400, 800,
		// 1600, 3200.
		case 2:
			List<Long> isoList = new ArrayList<Long>();
			long roundedMin = ceilToSignificant(minValue);
			long roundedMax = floorToSignificant(maxValue);
			
			if(minValue < roundedMin) {
				isoList.add(minValue);
			}
			for(long i = roundedMin; i <= roundedMax; i *= 2) {
				isoList.add(i);
			}
			if(roundedMax < maxValue) {
				isoList.add(maxValue);
			}
			values = new float[isoList.size()];
			for (int i = 0; i < isoList.size(); i++) {
				values[i] = isoList.get(i);
			}

			if (values.length == 1) {
				angleStep = 75;
			} else {
				angleStep = 75f / (values.length - 1);
			}
			break;
		}
	}
}
