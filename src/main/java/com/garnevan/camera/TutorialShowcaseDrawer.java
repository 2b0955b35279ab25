/*
 * Draws the tutorial's showcase by erasing an oval around the target from a buffer first filled
 * with the background colour, then drawing that buffer onto the view's canvas. The oval starts as
 * a 96 dp circle, and setSize can change it. Width and height feed the drawing, the reported size
 * and the blocked radius alike.
 */
package com.garnevan.camera;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.github.amlcurran.showcaseview.ShowcaseDrawer;

/**
 * Cuts an oval of a settable size out of the tutorial's dimmed background around the target.
 */
class TutorialShowcaseDrawer implements ShowcaseDrawer {
    private final Paint eraserPaint = new Paint();
    private final Paint basicPaint = new Paint();
    private int backgroundColour;
    private int width;
    private int height;

    TutorialShowcaseDrawer(Resources resources) {
        // 96 dp in pixels: at a density of 2 the oval is 192 by 192 pixels.
        width = height = (int) (96 * resources.getDisplayMetrics().density);
        // CLEAR makes the covered pixels transparent, so the oval punches a hole through the
        // dimmed buffer rather than painting over it.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraserPaint.setAntiAlias(true);
    }

    void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void setShowcaseColour(int color) {
        // The cut-out shows the screen itself, so it has no colour.
    }

    @Override
    public void drawShowcase(Bitmap buffer, float x, float y, float scaleMultiplier) {
        // Centred on (x, y); scaleMultiplier is not used, so the oval stays width by height. A
        // 192-wide oval at x = 500 spans 404 to 596.
        new Canvas(buffer).drawOval(x - width / 2f, y - height / 2f, x + width / 2f, y + height / 2f, eraserPaint);
    }

    @Override
    public int getShowcaseWidth() {
        return width;
    }

    @Override
    public int getShowcaseHeight() {
        return height;
    }

    @Override
    public float getBlockedRadius() {
        // Half the larger side: a 300 by 100 oval blocks a radius of 150.
        return Math.max(width, height) / 2f;
    }

    @Override
    public void setBackgroundColour(int backgroundColor) {
        this.backgroundColour = backgroundColor;
    }

    @Override
    public void erase(Bitmap bitmapBuffer) {
        bitmapBuffer.eraseColor(backgroundColour);
    }

    @Override
    public void drawToCanvas(Canvas canvas, Bitmap bitmapBuffer) {
        canvas.drawBitmap(bitmapBuffer, 0, 0, basicPaint);
    }
}
