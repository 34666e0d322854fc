/*
 * Draws the image as usual and then, if a touch point is set, a 12 dp circle outline around it.
 * setTouchPoint and clearTouchPoint store the point and request a redraw, and -1 in either
 * coordinate means no mark.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows the panorama image and marks the point last touched on it.
 */
public class PanoramaImageView extends AppCompatImageView {

    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The coordinates are drawn as given, in this view's pixels, without being mapped through the
     * image's matrix.
     */
    private int touchX = -1;
    private int touchY = -1;

    public PanoramaImageView(Context context) {
        this(context, null);
    }

    public PanoramaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markPaint.setColor(0xFFFFC107);
        markPaint.setStyle(Paint.Style.STROKE);
        // The stroke is 3 dp; at density 3 the line is 9 px wide.
        markPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setTouchPoint(int x, int y) {
        touchX = x;
        touchY = y;
        invalidate();
    }

    public void clearTouchPoint() {
        touchX = -1;
        touchY = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (touchX >= 0 && touchY >= 0) {
            float radius = 12 * getResources().getDisplayMetrics().density;
            canvas.drawCircle(touchX, touchY, radius, markPaint);
        }
    }
}
