/*
 * A RelativeLayout that lets children draw outside its bounds and padding, so a scaled-up focused
 * child is not cut off. Each constructor reads the debug attribute when attributes exist, then
 * calls init to drop clipping and enable custom drawing order. The framework then takes each
 * drawing position from DrawingUtils, and requestChildFocus invalidates only when focus moves to a
 * different child, so the order is redrawn.
 */
package com.sky.shadowui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.sky.shadowui.R;
import com.sky.shadowui.focus.DrawingUtils;

/**
 * <p>功能：父布局不剪切子view，实现焦点放大时view居于布局外的效果</p>
 * <p>使用方法：直接当作父布局使用即可实现效果</p>
 */
public class ClipRelativeLayout extends RelativeLayout {

    private static final String TAG = ClipRelativeLayout.class.getSimpleName();

    private String debugText = "";

    public ClipRelativeLayout(Context context) {
        super(context);
        init();
    }

    public ClipRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
        init();
    }

    public ClipRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
        init();
    }

    public ClipRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(attrs);
        init();
    }

    /**
     * Must run in every constructor, including the one with no attributes, or children would be
     * clipped.
     */
    private void init() {
        setClipChildren(false);
        setClipToPadding(false);  // 如果Layout设置了clipToPadding的时候，其子View是不能超出padding区域之外显示的。
        setChildrenDrawingOrderEnabled(true);
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ClipRelativeLayout);
        debugText = typedArray.getString(R.styleable.ClipRelativeLayout_debugText);
        typedArray.recycle();
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // Comparing with the current focused child skips a redundant redraw when focus stays in
        // the same child.
        if (getFocusedChild() != child) {
            super.requestChildFocus(child, focused);
            invalidate();
        } else {
            super.requestChildFocus(child, focused);
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        return DrawingUtils.getChildDrawingOrder(this, childCount, drawingPosition);
    }
}
