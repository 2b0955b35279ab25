package com.garnevan.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class HistogramView extends View {
    private int[] counts = null;
    private int maxCount;
    private boolean pending;
    private Paint linePaint = new Paint();
    private Paint fillPaint;
    private Path path;

    public HistogramView(Context context, AttributeSet attributes) {
        super(context, attributes);

        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1f);
        linePaint.setColor(Color.rgb(0xc0, 0xc0, 0xc0));

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.rgb(0xff, 0xff, 0xff));

        path = new Path();
        counts = new int[256];
        maxCount = 0;
        pending = false;
    }

    /**
     * Fills the 256 bins from data, then posts a redraw through handler so invalidate() runs on
     * that handler's thread. Empty data leaves maxCount at 0 and only the baseline is drawn. It
     * runs on a camera thread, so it and onDraw hold the view's lock: no half-filled bins are drawn.
     */
    public synchronized void computeHistogram(Handler handler, byte[] data) {
        pending = true;

        for (int i = 0; i < 256; i++) {
            counts[i] = 0;
        }

        for (int i = 0; i < data.length; i++) {
            // Masking maps signed bytes onto bins 0..255, e.g. byte -1 counts in bin 255.
            ++counts[data[i] & 0xff];
        }

        maxCount = 0;

        for (int i = 0; i < 256; i++) {
            if (maxCount < counts[i]) {
                maxCount = counts[i];
            }
        }

        // Post the invalidate call through the given handler.
        handler.post(new HistogramInvalidator(this));
    }

    /**
     * True from computeHistogram until the next onDraw has drawn the result.
     */
    public boolean isPending() {
        return pending;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1,
                linePaint);

        // Skips the path when every bin is empty, avoiding division by zero.
        if (maxCount > 0) {
            float binWidth = getWidth() / 256f;
            path.reset();
            path.moveTo(0, getHeight());
            for (int i = 0; i < 256; i++) {
                // Scales so the tallest bin fills the height: height 200, maxCount 400, count 100
                // gives top 50.
                float top = (float) counts[i] * getHeight() / maxCount;
                path.lineTo(i * binWidth, getHeight() - top);
            }

            path.lineTo(getWidth(), getHeight());
            canvas.drawPath(path, fillPaint);
        }

        pending = false;
    }
}
