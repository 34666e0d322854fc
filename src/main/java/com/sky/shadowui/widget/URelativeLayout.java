/*
 * A RelativeLayout with pretend focus, a state-driven shadow, debug drawing, skin switching and a
 * shake animation. The focus, shadow and debug parts match UFrameLayout: onTrickFocusChanged
 * caches a drawable state, onCreateDrawableState returns it while the trick bit is set, and
 * dispatchDraw layers the shadow and debug overlay. For skins, the background and shadow-image
 * resource ids are kept and reloaded through SkinCompatResources on each applySkin. shake moves
 * the view back and forth on one axis, with a listener flag preventing overlapping runs from the
 * instance method.
 */
package com.sky.shadowui.widget;

import android.animation.Animator;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;
import android.view.ViewAgency;
import android.widget.RelativeLayout;

import com.sky.shadowui.CommonUtils;
import com.sky.shadowui.R;
import com.sky.shadowui.focus.DebugHelper;
import com.sky.shadowui.focus.FocusHelper;
import com.sky.shadowui.focus.ShadowHelper;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatBackgroundHelper;
import skin.support.widget.SkinCompatHelper;
import skin.support.widget.SkinCompatSupportable;

/** RelativeLayout as a view 
 * 给 view 设置 focused 的 drawable_state，支持换肤
 */
public class URelativeLayout extends RelativeLayout implements UTrickFocusHelper,
        SkinCompatSupportable {

    private static final String TAG = URelativeLayout.class.getSimpleName();

    private String debugText = "";

    /**
     * Created only in initAttributes, so it stays null for the no-attribute constructor; every use
     * checks for null.
     */
    private SkinCompatBackgroundHelper backgroundHelper;
    private DebugHelper debugHelper = new DebugHelper(this);
    private FocusHelper focusHelper = new FocusHelper(this);
    private ShadowHelper shadowHelper = new ShadowHelper(this);
    private int trickFlags = 0;
    private int[] trickDrawableState = EMPTY_STATE_SET;
    /**
     * Resource ids kept so applySkin can reload them from the current skin; INVALID_ID means none.
     */
    private int backgroundId = INVALID_ID;
    private int shadowImageId = INVALID_ID;
    /**
     * Shake offset in pixels, applied with a sign chosen by getDeltaValue.
     */
    private static final int DELTA = 10;
    private static final int INVALID_ID = -1;
    // trickFlags 中表示伪聚焦的位
    private static final int TRICK_FOCUSED = 2;

    /**
     * Skips initAttributes, so no skin background helper, shadow image or helper attributes are
     * set up.
     */
    public URelativeLayout(Context context) {
        super(context);
    }

    public URelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public URelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs, defStyleAttr);
    }

    public URelativeLayout(Context context, AttributeSet attrs, int defStyleAttr,  int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(attrs, defStyleAttr);
    }

    /**
     * The helpers read first, then the debug text, then the resource ids; the ids must be stored
     * before applyShadowImage and applyBackgroundResource load them.
     */
    private void initAttributes(AttributeSet attrs, int defStyleAttr) {
        // below code use default style. 
        debugHelper.initAttributeSet(URelativeLayout.class.getSimpleName(), attrs, R.styleable.URelativeLayout);
        focusHelper.initAttributeSet(URelativeLayout.class.getSimpleName(), attrs, R.styleable.URelativeLayout);
        shadowHelper.initAttributeSet(URelativeLayout.class.getSimpleName(), attrs, R.styleable.URelativeLayout);
        // below code is used for dev debug setting.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.URelativeLayout);
        debugText = typedArray.getString(R.styleable.URelativeLayout_debugText);
        if(!CommonUtils.isStringInvalid(debugText)) {
            focusHelper.setDebugText(debugText);
            shadowHelper.setDebugText(debugText);
        }
        // Reads whatever attribute sits at index 0 of the URelativeLayout styleable as the
        // background id, only when present.
        if (typedArray.hasValue(0)) {
            backgroundId = typedArray.getResourceId(0, INVALID_ID);
        }
        shadowImageId = typedArray.getResourceId(R.styleable.URelativeLayout_shadow_image, INVALID_ID);
        applyShadowImage();
        applyBackgroundResource();
        // Built after the drawable loads above, so its loadFromAttributes runs last among the
        // background setters here.
        backgroundHelper = new SkinCompatBackgroundHelper(this);
        backgroundHelper.loadFromAttributes(attrs, defStyleAttr);
        typedArray.recycle();
    }

    private void applyShadowImage() {
        // The id is filtered through SkinCompatHelper.checkResourceId and stored back, then
        // compared with INVALID_ID.
        shadowImageId = SkinCompatHelper.checkResourceId(shadowImageId);
        if (shadowImageId != INVALID_ID) {
            // Loaded through SkinCompatResources so the active skin supplies the drawable; a null
            // result leaves the current shadow as is.
            Drawable drawable = SkinCompatResources.getDrawableCompat(getContext(), shadowImageId);
            if (drawable != null) {
                shadowHelper.setShadowDrawable(drawable);
                // 用新图片按不带偏移的坐标重新布局阴影
                shadowHelper.onLayout(true, 0, 0, getWidth(), getHeight());
            }
        }
    }

    private void applyBackgroundResource() {
        // Same filtering as the shadow id; a null drawable keeps the existing background.
        backgroundId = SkinCompatHelper.checkResourceId(backgroundId);
        if (backgroundId != INVALID_ID) {
            Drawable drawable = SkinCompatResources.getDrawableCompat(getContext(), backgroundId);
            if (drawable != null) {
                this.setBackgroundDrawable(drawable);
            }
        }
    }

    @Override
    public void setBackgroundResource(int resid) {
        // Lets the skin helper record the new resource so a later applySkin reloads it.
        super.setBackgroundResource(resid);
        if (backgroundHelper != null) {
            backgroundHelper.onSetBackgroundResource(resid);
        }
    }

    @Override
    public void applySkin() {
        if (backgroundHelper != null) {
            backgroundHelper.applySkin();
        }
        applyShadowImage();
        applyBackgroundResource();
    }
    
    /** 设置 ui 样式
     */
    public void setUStyle(int id) {
        // Besides the three helpers, reads shadow_image from the style and applies it; the
        // background id is left as it was.
        debugHelper.initStyle(URelativeLayout.class.getSimpleName(), id, R.styleable.URelativeLayout);
        focusHelper.initStyle(URelativeLayout.class.getSimpleName(), id, R.styleable.URelativeLayout);
        shadowHelper.initStyle(URelativeLayout.class.getSimpleName(), id, R.styleable.URelativeLayout);
        TypedArray typedArray = getContext().obtainStyledAttributes(id, R.styleable.URelativeLayout);
        shadowImageId = typedArray.getResourceId(R.styleable.URelativeLayout_shadow_image, INVALID_ID);
        applyShadowImage();
        typedArray.recycle();
    }

    /**
     * Updates all three helpers and the field so debug output matches.
     */
    public void setDebugText(String debugText) {
        this.debugText = debugText;
        debugHelper.setDebugText(debugText);
        focusHelper.setDebugText(debugText);
        shadowHelper.setDebugText(debugText);
    }

    /**
     * 用来设置一样的style属性进去
     */
    public void setFocusStyle(int id) {
        focusHelper.initStyle(URelativeLayout.class.getSimpleName(), id, R.styleable.URelativeLayout);
    }

    public void setShadowStyle(int id) {
        shadowHelper.initStyle(URelativeLayout.class.getSimpleName(), id, R.styleable.URelativeLayout);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // It has to be here to get view's measured width and height.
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
        super.drawableStateChanged();
        shadowHelper.onDrawableStateChange();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Shadow goes under the children when drawn on ground, over them otherwise; debug is
        // always last.
        if(shadowHelper.isDrawOnGround()) {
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
        // Real focus is saved so the second setFocusFlag call restores it after the state capture.
        final boolean hasWindowFocus = isFocused();
        ViewAgency.setFocusFlag(this, trickFocused);
        trickDrawableState = super.onCreateDrawableState(0);
        ViewAgency.setFocusFlag(this, hasWindowFocus);
        focusHelper.onFocusChanged(trickFocused);
        refreshDrawableState();
        invalidate();
    }

    @Override
    public boolean isTrickFocused() {
        return (trickFlags & TRICK_FOCUSED) != 0;
    }
    
    /**
     * Kept true between start and end or cancel by mAnimatorListener; only the instance shake
     * reads it.
     */
    private boolean isAnimRunning = false;
    private Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            isAnimRunning = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            isAnimRunning = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            isAnimRunning = false;
        }

        // Nothing to do: the shake animator sets no repeat.
        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    /** 添加抖动动画
     * @param direction 抖动方向：View.FOCUS_LEFT, FOCUS_RIGHT, FOCUS_UP, FOCUS_DOWN
     */
    public void shake(int direction) {
        // A call made while a shake is running is dropped rather than queued.
        if (!isAnimRunning) {
            shake(URelativeLayout.this, direction, mAnimatorListener);
        }
    }

    /**
     * No running guard here; each call starts a new animator on the given view.
     */
    public static void shake(View shakeView, int direction) {
        shake(shakeView, direction, null);
    }

    private static Property<View, Float> getProperty(int direction) {
        // Up and down shake vertically; left, right and any other value shake horizontally.
        if (FOCUS_UP == direction || FOCUS_DOWN == direction) {
            return View.TRANSLATION_Y;
        }
        if (FOCUS_LEFT == direction || FOCUS_RIGHT == direction) {
            return View.TRANSLATION_X;
        }
        return View.TRANSLATION_X;
    }

    /**
     * Keyframes are absolute translation values, so the view ends at translation 0 after 500 ms.
     * Example: FOCUS_RIGHT gives delta 10, so translation goes 0, -10, 10, -10, 10, -10, 0;
     * FOCUS_LEFT mirrors it, starting at +10.
     */
    public static void shake(View shakeView, int direction, Animator.AnimatorListener listener) {
        int deltaValue = getDeltaValue(direction);
        Property<View, Float> method = getProperty(direction);
        PropertyValuesHolder valuesHolder = PropertyValuesHolder.ofKeyframe(method,
                Keyframe.ofFloat(0.0f, 0.0f),
                Keyframe.ofFloat(0.1f, -deltaValue),
                Keyframe.ofFloat(0.3f, deltaValue),
                Keyframe.ofFloat(0.5f, -deltaValue),
                Keyframe.ofFloat(0.7f, deltaValue),
                Keyframe.ofFloat(0.9f, -deltaValue),
                Keyframe.ofFloat(1.0f, 0.0f));
        ObjectAnimator objAnim = ObjectAnimator.ofPropertyValuesHolder(shakeView, valuesHolder)
                .setDuration(500);
        if (listener != null) {
            objAnim.addListener(listener);
        }
        objAnim.start();
    }

    private static int getDeltaValue(int direction) {
        // Right and down give +DELTA, left and up give -DELTA, and unknown directions default to
        // +DELTA.
        if (FOCUS_RIGHT == direction || FOCUS_DOWN == direction) {
            return DELTA;
        } else if (FOCUS_LEFT == direction || FOCUS_UP == direction) {
            return -DELTA;
        } else {
            return DELTA;
        }
    }

}
