/*
 * Lays out a row of tabs at a fixed height and paints a filled strip of tabHeight along the bottom
 * in each gap between children: before the first, between neighbours and after the last. Each
 * strip gets a grey line along its top edge and is drawn after the children, so it lies over them.
 * The height is forced to tabMaxHeight plus 5 dp, and tabHeight is passed to each visible
 * BezierTabView during layout. Every touch is reported as handled, and visibility changes are
 * passed on to all children.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.DensityUtils;

public class BezierTabLayout extends ConstraintLayout {
    private static final int EXTRA_HEIGHT = DensityUtils.dpToPx(5.0F);

    private int tabHeight;
    private int tabMaxHeight;
    private int tabColor;
    private Paint strokePaint;
    private Paint fillPaint;

    private String tag = "BezierTabLayout";

    public BezierTabLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        strokePaint = new Paint();
        fillPaint = new Paint();

        initView(context, attributeSet);
    }

    private void initView(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.BezierTabLayout);
        // Missing attributes leave the heights at 0; the colour at index 0 defaults to white.
        if (typedArray.hasValue(1)) {
            tabHeight = typedArray.getDimensionPixelSize(1, 0);
        }
        if (typedArray.hasValue(2)) {
            tabMaxHeight = typedArray.getDimensionPixelSize(2, 0);
        }
        tabColor = typedArray.getColor(0, Color.WHITE);
        typedArray.recycle();

        strokePaint.setColor(Color.parseColor("#888888"));
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);

        fillPaint.setColor(tabColor);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        int count = getChildCount();

        Path path = new Path();
        Path temp = new Path();

        // count children give count + 1 gaps. Example with two children: 0 to the first child's
        // left, the first's right to the second's left, then the second's right to the width. Gaps
        // follow child index order, so children are expected left to right.
        for(int i = 0; i < count+1; ++i) {
            int startX, endX;
            if (0 == i) {
                startX = 0;
                endX = count > 0 ? getChildAt(0).getLeft() : getWidth();
            } else {
                startX = getChildAt(i-1).getRight();
                if (i < count) {
                    endX = getChildAt(i).getLeft();
                } else {
                    endX = getWidth();
                }
            }

            // The strip's top edge is tabHeight above the bottom; with tabHeight 0 the strip has
            // no height.
            int y = getHeight() - tabHeight;

            path.reset();
            temp.reset();
            path.moveTo(startX, y);
            path.lineTo(endX, y);
            // temp copies the top line and closes it down to the bottom to make the filled area,
            // while only the top line gets the stroke.
            temp.addPath(path);
            temp.lineTo(endX, getHeight());
            temp.lineTo(startX, getHeight());
            canvas.drawPath(temp, fillPaint);
            canvas.drawPath(path, strokePaint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returns true whatever the children did, so the parent treats every touch in this layout
        // as consumed.
        super.dispatchTouchEvent(event);

        return true;
    }

    public int getTabHeight() {
        return tabHeight;
    }

    public int getTabMaxHeight() {
        return tabMaxHeight;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (View.GONE == child.getVisibility()) {
                continue;
            }

            // GONE children are skipped and only BezierTabView children receive the height.
            if (child instanceof BezierTabView) {
                ((BezierTabView) child).setTabHeight(tabHeight);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is exact regardless of the parent's spec, while the width spec passes through
        // unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(tabMaxHeight + EXTRA_HEIGHT, MeasureSpec.EXACTLY));
    }

    @Override
    public void setVisibility(int visibility) {
        int childCount = getChildCount();
        // Children are updated before the layout itself, so they match its visibility.
        for (int i = 0; i < childCount; ++i) {
            getChildAt(i).setVisibility(visibility);
        }

        super.setVisibility(visibility);
    }
}
