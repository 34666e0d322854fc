/*
 * Draws a shadow drawable around a target view, extending past each edge by a margin. The margins,
 * the drawable and drawOnGround come from styleable attributes named after a style prefix.
 * onLayout sizes the drawable, onDraw paints it shifted up and left by the margins, and
 * onDrawableStateChange keeps its state in step with the view.
 */
package com.sky.shadowui.focus;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.sky.shadowui.R;

import java.lang.reflect.Field;

/**
 * 焦点阴影显示辅助类
 */
public class ShadowHelper {
    private static final String TAG = ShadowHelper.class.getSimpleName();

    /**
     * Sentinel defaults for absent attributes; Float.MIN_VALUE is the smallest positive float, not
     * the most negative one.
     */
    private static final float INVALID_FLOAT = Float.MIN_VALUE;
    private static final int INVALID_INT = Integer.MIN_VALUE;

    private static final String MARGIN = "_shadow_margin";
    private static final String MARGIN_LEFT = "_shadow_marginLeft";
    private static final String MARGIN_TOP = "_shadow_marginTop";
    private static final String MARGIN_RIGHT = "_shadow_marginRight";
    private static final String MARGIN_BOTTOM = "_shadow_marginBottom";
    private static final String SHADOW_IMAGE = "_shadow_image";
    private static final String DRAW_ON_GROUND = "_shadow_drawOnGround";


    private View target = null;

    public int marginLeft = 0;
    public int marginTop = 0;
    public int marginRight = 0;
    public int marginBottom = 0;

    private Drawable shadowDrawable = null;
    private boolean drawOnGround = false;

    private String debugText = "";

    public ShadowHelper(View target) {
        this.target = target;
    }

    public void initStyle(String styleName, int defStyle, int[] attrs) {
        TypedArray typedArray = target.getContext().obtainStyledAttributes(defStyle, attrs);
        initTypeArray(styleName, typedArray);
        typedArray.recycle();
    }

    public void initAttributeSet(String styleName, AttributeSet attr, int[] attrs) {
        TypedArray typedArray = target.getContext().obtainStyledAttributes(attr, attrs);
        initTypeArray(styleName, typedArray);
        typedArray.recycle();
    }

    public void initTypeArray(String styleName, TypedArray typedArray) {
        // The shared margin is applied first, so each side attribute read after it can override
        // one edge: a margin of 10px with marginLeft 4px gives 4, 10, 10, 10.
        float margin = typedArray.getDimension(getResourceId(styleName + MARGIN), INVALID_FLOAT);
        // A value within 0.01 of the sentinel counts as absent, so an explicit margin of 0 is
        // skipped and the earlier value stays.
        if (Math.abs(INVALID_FLOAT - margin) > 0.01f) {
            marginLeft = marginTop = marginRight = marginBottom = Math.round(margin);
        }
        margin = typedArray.getDimension(getResourceId(styleName + MARGIN_LEFT), INVALID_FLOAT);
        if (Math.abs(INVALID_FLOAT - margin) > 0.01f) {
            marginLeft = Math.round(margin);
        }
        margin = typedArray.getDimension(getResourceId(styleName + MARGIN_TOP), INVALID_FLOAT);
        if (Math.abs(INVALID_FLOAT - margin) > 0.01f) {
            marginTop = Math.round(margin);
        }
        margin = typedArray.getDimension(getResourceId(styleName + MARGIN_RIGHT), INVALID_FLOAT);
        if (Math.abs(INVALID_FLOAT - margin) > 0.01f) {
            marginRight = Math.round(margin);
        }
        margin = typedArray.getDimension(getResourceId(styleName + MARGIN_BOTTOM), INVALID_FLOAT);
        if (Math.abs(INVALID_FLOAT - margin) > 0.01f) {
            marginBottom = Math.round(margin);
        }

        shadowDrawable = typedArray.getDrawable(getResourceId(styleName + SHADOW_IMAGE));
        if (null != shadowDrawable) {
            // The drawable is sized right away from the target's current width and height, which
            // are 0 if the view has not been laid out yet; a later onLayout call with changed true
            // resizes it.
            onLayout(true, 0, 0, target.getWidth(), target.getHeight());
        }

        drawOnGround = typedArray.getBoolean(getResourceId(styleName + DRAW_ON_GROUND), false);
    }


    private int getResourceId(String name) {
        try {
            Field field = R.styleable.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.getInt(null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return -1;
    }

    public String getDebugText() {
        return null == debugText ? "" : debugText;
    }

    public void setDebugText(String debugText) {
        this.debugText = debugText;
    }

    /**
     * Bounds are the view size plus both margins on each axis, anchored at 0,0: a 100x50 view with
     * all margins 10 gives 120x70. Nothing happens unless changed is true.
     */
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed) {
            if (null != shadowDrawable) {
                shadowDrawable.setBounds(0, 0, r - l + marginLeft + marginRight, b - t + marginTop + marginBottom);
            }
        }
    }

    public void onDraw(Canvas canvas) {
        if (null != shadowDrawable) {
            // Shifting by the negative margins puts the drawable's top-left corner at
            // (-marginLeft, -marginTop), so it extends past each edge by its margin; translating
            // back restores the canvas for whatever draws next.
            canvas.translate(marginLeft*-1, marginTop*-1);
            shadowDrawable.draw(canvas);
            canvas.translate(marginLeft, marginTop);
        }
    }

    public boolean isDrawOnGround() {
        return drawOnGround;
    }

    public void onDrawableStateChange() {
        if (null != shadowDrawable) {
            shadowDrawable.setState(target.getDrawableState());
            // The new state is always applied to the drawable, but a redraw is requested only for
            // views that copy their parent's drawable state.
            if (target.isDuplicateParentStateEnabled()) {
                target.invalidate();
            }
        }
    }

    /**
     * Does not set bounds; the next onLayout call with changed true sizes the new drawable.
     */
    public void setShadowDrawable(Drawable shadowDrawable) {
        this.shadowDrawable = shadowDrawable;
    }

}
