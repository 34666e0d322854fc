package com.zennetra.picamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Vertical group of setting rows with a divider line under each visible row but the last (and
 * under the last too when dividerAtEnd is set). Rows ask it for their background bounds: the
 * full width of the group over the row's height.
 */
public class CommonSettingLayout extends LinearLayout {
    private final Paint dividerPaint = new Paint();
    private final int dividerInset;
    private boolean dividerAtEnd = false;

    public CommonSettingLayout(Context context) {
        this(context, null);
    }

    public CommonSettingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
        dividerPaint.setColor(Color.parseColor("#EEEEEE"));
        dividerPaint.setStrokeWidth(1);
        dividerInset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
    }

    public void setDividerAtEnd(boolean dividerAtEnd) {
        if (this.dividerAtEnd != dividerAtEnd) {
            this.dividerAtEnd = dividerAtEnd;
            invalidate();
        }
    }

    /** Bounds (in this layout's coordinates) of the background of one of its rows. */
    public void getChildBackgroundBounds(View child, Rect outBounds) {
        outBounds.set(0, child.getTop(), getWidth(), child.getBottom());
    }

    public void getChildBounds(View child, Rect outBounds) {
        getChildBackgroundBounds(child, outBounds);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int lastVisible = -1;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i).getVisibility() != GONE) {
                lastVisible = i;
                break;
            }
        }
        for (int i = 0; i <= lastVisible; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE || (i == lastVisible && !dividerAtEnd)) {
                continue;
            }
            float y = child.getBottom() - 0.5f;
            canvas.drawLine(dividerInset, y, getWidth(), y, dividerPaint);
        }
    }
}
