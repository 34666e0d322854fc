/*
 * A LinearLayout that lets children draw past its bounds, for example when a focused child grows
 * on focus. Every constructor finishes in init, which disables child clipping and enables custom
 * drawing order. Each drawing position is then resolved through DrawingUtils, and
 * requestChildFocus triggers a redraw only when focus moves to another child, so that order is
 * recomputed.
 */
package com.sky.shadowui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.sky.shadowui.R;
import com.sky.shadowui.focus.DrawingUtils;

/**
 * <p>功能：父布局不剪切子view，实现焦点放大时view居于布局外的效果</p>
 * <p>使用方法：直接当作父布局使用即可实现效果</p>
 */
public class ClipLinearLayout extends LinearLayout {

    private static final String TAG = ClipLinearLayout.class.getSimpleName();

    private String debugText = "";

    public ClipLinearLayout(Context context) {
        super(context);
        init();
    }

    public ClipLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
        init();
    }

    public ClipLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
        init();
    }

    public ClipLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(attrs);
        init();
    }

    /**
     * Unlike its sibling layouts, this leaves clipToPadding at the framework default, so children
     * can pass the outer bounds but the padding setting still applies.
     */
    private void init() {
        setClipChildren(false);
        setChildrenDrawingOrderEnabled(true);
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ClipLinearLayout);
        debugText = typedArray.getString(R.styleable.ClipLinearLayout_debugText);
        typedArray.recycle();
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // A repeat request from the child that already holds focus only goes to super, with no
        // invalidate.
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
