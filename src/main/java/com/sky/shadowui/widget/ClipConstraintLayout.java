/*
 * A ConstraintLayout whose children can draw outside its bounds and padding, for example when a
 * focused child is scaled up. Every constructor ends in init, which turns off child and padding
 * clipping and turns on custom drawing order. The framework then asks getChildDrawingOrder for
 * each drawing position, and that answer comes from DrawingUtils. requestChildFocus forces a
 * redraw whenever a different child takes focus, so the order is worked out again.
 */
package com.sky.shadowui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sky.shadowui.R;
import com.sky.shadowui.focus.DrawingUtils;

/**
 * <p>功能：父布局不剪切子view，实现焦点放大时view居于布局外的效果</p>
 * <p>使用方法：直接当作父布局使用即可实现效果</p>
 */
public class ClipConstraintLayout extends ConstraintLayout {

    private static final String TAG = ClipConstraintLayout.class.getSimpleName();

    private String debugText = "";

    public ClipConstraintLayout(Context context) {
        super(context);
        init();
    }

    public ClipConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
        init();
    }

    public ClipConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
        init();
    }

    /**
     * Runs last in every constructor, after any attribute read; with both clipping flags on, a
     * scaled child would be cut at the edges.
     */
    private void init() {
        setClipChildren(false);
        setClipToPadding(false);
        setChildrenDrawingOrderEnabled(true);
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ClipRelativeLayout);
        debugText = typedArray.getString(R.styleable.ClipRelativeLayout_debugText);
        typedArray.recycle();
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // Only a change of focused child invalidates; repeat requests from the same child skip the
        // redraw.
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
