package com.zennetra.picamera.home.tabcamera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 以UNSPECIFIED模式测量子部件的宽度
 */
public class MeasureWrapLayout extends ViewGroup implements LayoutHost, MarginHost {

    private final static String TAG = MeasureWrapLayout.class.getSimpleName();


    public MeasureWrapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected MarginLayoutParams generateDefaultLayoutParams() {
        // Margin params are needed because measureChildWithMargins reads MarginLayoutParams from
        // every child.
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public MarginLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sets this layout's own size from the given specs before the children are measured.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i ++) {
            View childView = getChildAt(i);
            // The parent's width is passed only as a hint with UNSPECIFIED mode, so a child can
            // measure wider than this layout; a text needing 500px in a 300px layout reports 500.
            // The height spec is passed unchanged.
            measureChildWithMargins(childView, MeasureSpec.makeMeasureSpec(width, MeasureSpec.UNSPECIFIED), 0, heightMeasureSpec, 0);
        }
    }
}
