/*
 * A FrameLayout that can show a focused look without holding real focus, and draws a shadow and
 * debug overlay around its children. Three helpers share the view: FocusHelper reacts to real and
 * pretend focus, ShadowHelper follows layout, drawable state and drawing, and DebugHelper draws
 * last. onTrickFocusChanged sets a flag bit and caches a drawable state computed as if focused.
 * onCreateDrawableState then returns that cached state, so drawables and the shadow show the
 * focused look.
 */
package com.sky.shadowui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewAgency;
import android.widget.FrameLayout;

import com.sky.shadowui.CommonUtils;
import com.sky.shadowui.R;
import com.sky.shadowui.focus.DebugHelper;
import com.sky.shadowui.focus.FocusHelper;
import com.sky.shadowui.focus.ShadowHelper;

/** 实现 view 伪聚焦
 * 给 view 设置 focused 的 drawable_state
 */
public class UFrameLayout extends FrameLayout implements UTrickFocusHelper {

    private static final String TAG = UFrameLayout.class.getSimpleName();

    // trickFlags 中表示伪聚焦的位
    private static final int TRICK_FOCUSED = 2;

    private String debugText = "";

    private DebugHelper debugHelper = new DebugHelper(this);
    private FocusHelper focusHelper = new FocusHelper(this);
    private ShadowHelper shadowHelper = new ShadowHelper(this);

    /**
     * Bit field; only the TRICK_FOCUSED bit (value 2) is read or written here.
     */
    private int trickFlags = 0;
    /**
     * Drawable state captured in onTrickFocusChanged; used only while the trick-focused bit is
     * set.
     */
    private int[] trickDrawableState = EMPTY_STATE_SET;

    /**
     * With no AttributeSet none of the helpers is given attributes, so they start with their own
     * defaults.
     */
    public UFrameLayout(Context context) {
        super(context);
    }

    public UFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public UFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    public UFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(attrs);
    }

    /**
     * The three helpers read the same styleable in a fixed order, then the debug text is passed on
     * only if CommonUtils.isStringInvalid rejects it as invalid.
     */
    private void initAttributes(AttributeSet attrs) {
        debugHelper.initAttributeSet(UFrameLayout.class.getSimpleName(), attrs, R.styleable.UFrameLayout);
        focusHelper.initAttributeSet(UFrameLayout.class.getSimpleName(), attrs, R.styleable.UFrameLayout);
        shadowHelper.initAttributeSet(UFrameLayout.class.getSimpleName(), attrs, R.styleable.UFrameLayout);
        // below code is used for dev debug setting.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.UFrameLayout);
        debugText = typedArray.getString(R.styleable.UFrameLayout_debugText);
        if(!CommonUtils.isStringInvalid(debugText)) {
            focusHelper.setDebugText(debugText);
            shadowHelper.setDebugText(debugText);
        }
        typedArray.recycle();
    }

    /**
     * Reapplies a style resource to all three helpers; setFocusStyle and setShadowStyle each touch
     * just one.
     */
    public void setUStyle(int id) {
        debugHelper.initStyle(UFrameLayout.class.getSimpleName(), id, R.styleable.UFrameLayout);
        focusHelper.initStyle(UFrameLayout.class.getSimpleName(), id, R.styleable.UFrameLayout);
        shadowHelper.initStyle(UFrameLayout.class.getSimpleName(), id, R.styleable.UFrameLayout);
    }

    /**
     * 用来设置一样的style属性进去
     */
    public void setFocusStyle(int id) {
        focusHelper.initStyle(UFrameLayout.class.getSimpleName(), id, R.styleable.UFrameLayout);
    }

    public void setShadowStyle(int id) {
        shadowHelper.initStyle(UFrameLayout.class.getSimpleName(), id, R.styleable.UFrameLayout);
    }

    public void setStyleDrawable(Drawable styleDrawable) {
        shadowHelper.setShadowDrawable(styleDrawable);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // After super, so the shadow is placed with this layout's final bounds.
        shadowHelper.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        focusHelper.onFocusChanged(gainFocus);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        if (isTrickFocused()) {
            final int[] drawableState;
            if (trickDrawableState != null) {
                drawableState = new int[trickDrawableState.length + extraSpace];
                System.arraycopy(trickDrawableState, 0, drawableState, 0, trickDrawableState.length);
            } else {
                drawableState = new int[extraSpace];
            }
            return drawableState;
        }
        return super.onCreateDrawableState(extraSpace);
    }

    @Override
    protected void drawableStateChanged() {
        // Lets the shadow follow every drawable state change, including the one set off by
        // refreshDrawableState in onTrickFocusChanged.
        super.drawableStateChanged();
        shadowHelper.onDrawableStateChange();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Draw-on-ground puts the shadow under the children, otherwise above them; the debug
        // overlay always goes on top.
        if (shadowHelper.isDrawOnGround()) {
            shadowHelper.onDraw(canvas);
            super.dispatchDraw(canvas);
            debugHelper.onDraw(canvas);
        } else {
            super.dispatchDraw(canvas);
            shadowHelper.onDraw(canvas);
            debugHelper.onDraw(canvas);
        }
    }

    @Override
    public void onTrickFocusChanged(boolean trickFocused) {
        if (trickFocused) {
            trickFlags |= TRICK_FOCUSED;
        } else {
            trickFlags &= ~TRICK_FOCUSED;
        }
        // Saves the real focus state so that the setFocusFlag call after the capture can put it
        // back.
        final boolean hasWindowFocus = isFocused();
        ViewAgency.setFocusFlag(this, trickFocused);
        // Captured while setFocusFlag holds trickFocused, with no extra slots;
        // onCreateDrawableState pads it later.
        trickDrawableState = super.onCreateDrawableState(0);
        ViewAgency.setFocusFlag(this, hasWindowFocus);
        focusHelper.onFocusChanged(trickFocused);
        // Rebuilds drawable state through onCreateDrawableState and drawableStateChanged, then
        // invalidate redraws shadow and children.
        refreshDrawableState();
        invalidate();
    }

    @Override
    public boolean isTrickFocused() {
        // Example: trickFlags 2 gives true, 0 gives false.
        return (trickFlags & TRICK_FOCUSED) != 0;
    }

}
