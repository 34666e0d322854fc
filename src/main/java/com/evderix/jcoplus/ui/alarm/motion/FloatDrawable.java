/*
 * Draws a detection-area frame: a translucent red filled rectangle plus eight thick red strokes
 * that form an L-shaped mark at each corner. setBounds widens the rectangle it is given by half
 * the density-scaled border offset on every side, and draw insets by that same half. The filled
 * area therefore lands on the caller's rectangle, and the corner strokes have room past its edges.
 * The offset is computed once from display density at construction, while stroke sizes are fixed
 * pixels.
 */
package com.evderix.jcoplus.ui.alarm.motion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.zennetra.picamera.R;

/**
 * Drawable that draws the detection area rectangle with corner marks.
 *
 */
public class FloatDrawable extends Drawable {
    /**
     * Border offset in dp, converted to pixels into mOffsetDensity; half of it is the margin added
     * around the caller's rectangle.
     */
    private final static int OFFSET = 50; 
    /**
     * Pixels, not scaled by density. Horizontal corner arms end this far short of the full offset.
     * With a 100 px offset the top-left arm runs from x = left + 44 to left + 92, so it is 48 px
     * long.
     */
    private final static float LEFT_OFFSET = 8.0f; 
    /**
     * Length in pixels of each vertical corner arm, measured from the frame edge inward.
     */
    private final static float TOP_OFFSET = 30.0f; 
    private Context mContext;

    /**
     * Offset in pixels. Both draw and setBounds halve it with integer division, so an odd value
     * such as 101 gives 50 on each side.
     */
    private int mOffsetDensity = 0;
    /**
     * Corner stroke width in pixels. Horizontal arms start half this width outside the frame line,
     * so the centred thick stroke also covers the outer corner of the vertical arm.
     */
    private float WIDTH_OH_CORNER = 12.0f;

    private int mLineColor = Color.WHITE;
    private int mTextColor = Color.WHITE;

    private Paint mLinePaint = new Paint();
    private Paint mCornerLinePaint = new Paint();
    private Paint mTextPaint = new Paint();

    private String mTextString = "";
    private int mTextWidth = 0;
    private int mTextHeight = 0;
    private int mFontMetricsTop = 0;
    
    public FloatDrawable(Context context) {
        mContext = context;
        init();
    }

    private void init() {
        // With density 2.0 this gives (int)(50 * 2.0 + 0.5) = 100 px.
        mOffsetDensity = dipToPx(mContext, OFFSET);
        mTextString = mContext.getString(R.string.drag_set_detection_area);
        mLineColor = Color.parseColor("#FF0000");
        mTextColor = Color.parseColor("#FF0000");

        mLinePaint.setStrokeWidth(1);
        mLinePaint.setStyle(Paint.Style.FILL);
        mLinePaint.setAntiAlias(true);
        // setColor also sets alpha from the colour, so setAlpha must come after it; in the reverse
        // order the fill would be fully opaque.
        mLinePaint.setColor(mLineColor);
        mLinePaint.setAlpha(60);

        // STROKE style with the wide width gives the thick corner marks, and alpha 200 keeps them
        // far more opaque than the fill.
        mCornerLinePaint.setStrokeWidth(WIDTH_OH_CORNER);
        mCornerLinePaint.setStyle(Paint.Style.STROKE);
        mCornerLinePaint.setAntiAlias(true);
        mCornerLinePaint.setColor(mLineColor);
        mCornerLinePaint.setAlpha(200);
    }

    @Override
    public void draw(Canvas canvas) {
        // These are the widened bounds produced by setBounds.
        final int left = getBounds().left;
        final int top = getBounds().top;
        final int right = getBounds().right;
        final int bottom = getBounds().bottom;
        // The surrounding rectangle
        canvas.drawRect(new Rect(left + mOffsetDensity / 2, top + mOffsetDensity / 2, right - mOffsetDensity / 2, bottom - mOffsetDensity / 2), mLinePaint);

        // <left
        canvas.drawLine(left + mOffsetDensity / 2 - WIDTH_OH_CORNER / 2, top + mOffsetDensity / 2, left + mOffsetDensity - LEFT_OFFSET, top + mOffsetDensity / 2, mCornerLinePaint);
        // ^top
        canvas.drawLine(left + mOffsetDensity / 2, top + mOffsetDensity / 2, left + mOffsetDensity / 2, top + mOffsetDensity / 2 + TOP_OFFSET, mCornerLinePaint);
        // > right
        canvas.drawLine(right - mOffsetDensity + LEFT_OFFSET, top + mOffsetDensity / 2, right - mOffsetDensity / 2, top + mOffsetDensity / 2, mCornerLinePaint);
        // ^ top
        canvas.drawLine(right - mOffsetDensity / 2, top + mOffsetDensity / 2 - WIDTH_OH_CORNER / 2, right - mOffsetDensity / 2, top + mOffsetDensity / 2 + TOP_OFFSET, mCornerLinePaint);

        // < left
        canvas.drawLine(left + mOffsetDensity / 2 - WIDTH_OH_CORNER / 2, bottom - mOffsetDensity / 2, left + mOffsetDensity - LEFT_OFFSET, bottom - mOffsetDensity / 2, mCornerLinePaint);
        // v bottom
        canvas.drawLine(left + mOffsetDensity / 2, bottom - mOffsetDensity / 2, left + mOffsetDensity / 2, bottom - mOffsetDensity / 2 - TOP_OFFSET, mCornerLinePaint);
        // > right
        canvas.drawLine(right - mOffsetDensity + LEFT_OFFSET, bottom - mOffsetDensity / 2, right - mOffsetDensity / 2, bottom - mOffsetDensity / 2, mCornerLinePaint);
        // v bottom
        canvas.drawLine(right - mOffsetDensity / 2, bottom - mOffsetDensity / 2 - TOP_OFFSET, right - mOffsetDensity / 2, bottom - mOffsetDensity / 2 + WIDTH_OH_CORNER / 2, mCornerLinePaint);
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    /**
     * Has no effect on drawing: both paints keep their fixed alpha whatever is passed here.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public void setBounds(Rect bounds) {
        // With a 100 px offset, bounds (0,0,400,300) become (-50,-50,450,350), and draw then
        // insets by 50 to fill exactly (0,0,400,300). Only this Rect overload widens; bounds set
        // through the four-int setBounds are used as given.
        bounds = new Rect(bounds.left - mOffsetDensity / 2, bounds.top - mOffsetDensity / 2, bounds.right + mOffsetDensity / 2, bounds.bottom + mOffsetDensity / 2);
        super.setBounds(bounds);
    }

    /**
     * Returns the full offset in pixels, the same value as mOffsetDensity; the width and height
     * getters are equal.
     */
    public int getBorderWidth() {
        return dipToPx(mContext, OFFSET);
    }

    public int getBorderHeight() {
        return dipToPx(mContext, OFFSET);
    }
    
    private int dipToPx(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values, e.g. 50 dp
        // at density 0.75 gives 37.5 + 0.5 = 38.
        return (int) (dip * density + 0.5f);
    }
}
