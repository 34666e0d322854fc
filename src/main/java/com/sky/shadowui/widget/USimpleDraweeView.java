/*
 * Displays a Fresco image whose drawing is layered with a shadow drawable, focus handling and
 * debug output, each delegated to a helper that receives the same USimpleDraweeView styleable
 * attributes, style resources and debug text. A simulated "trick" focus can make the view's
 * drawable state look focused without real focus: a focused state set is computed once when the
 * trick focus changes, then returned from onCreateDrawableState. The shadow image id is resolved
 * through the skin library and resolved again on each applySkin. The view also loads images from
 * an http URL or a drawable name, and plays a short shake animation along a focus direction.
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
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;
import android.view.ViewAgency;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.sky.shadowui.MLog;
import com.sky.shadowui.R;
import com.sky.shadowui.focus.DebugHelper;
import com.sky.shadowui.focus.FocusHelper;
import com.sky.shadowui.focus.ShadowHelper;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatHelper;
import skin.support.widget.SkinCompatSupportable;

public class USimpleDraweeView extends SimpleDraweeView implements FocusActiveExtender, UTrickFocusHelper, SkinCompatSupportable {
    private static final String TAG = USimpleDraweeView.class.getSimpleName();
    private static final int INVALID_ID = -1;
    // Bit in trickFlags marking the simulated ("trick") focus state
    private static final int TRICK_FOCUS = 2;

    private DebugHelper debugHelper;
    private FocusHelper focusHelper;
    private ShadowHelper shadowHelper;

    private String debugText;

    private int trickFlags;
    /**
     * Drawable state computed with the focus flag forced on; onCreateDrawableState returns a copy
     * of it while trick focus is set.
     */
    private int[] trickDrawableState;

    /**
     * Stays INVALID_ID when the shadow_image attribute is absent, and applyShadowImage then does
     * nothing.
     */
    private int shadowImageId = INVALID_ID;

    /**
     * Set and cleared only by mAnimatorListener, so it only guards shakes started through the
     * instance shake(int).
     */
    private boolean isAnimRunning = false;

    /**
     * Each constructor builds the three helpers before anything reads them; only the AttributeSet
     * constructors read layout attributes into them.
     */
    public USimpleDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        this.trickFlags = 0;
        this.trickDrawableState = EMPTY_STATE_SET;
        debugText = "";
        debugHelper = new DebugHelper(this);
        focusHelper = new FocusHelper(this);
        shadowHelper = new ShadowHelper(this);

        init();
    }

    public USimpleDraweeView(Context context) {
        super(context);
        this.trickFlags = 0;
        this.trickDrawableState = EMPTY_STATE_SET;
        debugText = "";
        debugHelper = new DebugHelper(this);
        focusHelper = new FocusHelper(this);
        shadowHelper = new ShadowHelper(this);

        init();
    }

    public USimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.trickFlags = 0;
        this.trickDrawableState = EMPTY_STATE_SET;
        debugText = "";
        debugHelper = new DebugHelper(this);
        focusHelper = new FocusHelper(this);
        shadowHelper = new ShadowHelper(this);

        initAttributes(attrs);
        init();
    }

    public USimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.trickFlags = 0;
        this.trickDrawableState = EMPTY_STATE_SET;
        debugText = "";
        debugHelper = new DebugHelper(this);
        focusHelper = new FocusHelper(this);
        shadowHelper = new ShadowHelper(this);

        initAttributes(attrs);
    }

    public USimpleDraweeView(Context context, AttributeSet attrs, int defStyle, int defaultStyle) {
        super(context, attrs, defStyle, defaultStyle);
        this.trickFlags = 0;
        this.trickDrawableState = EMPTY_STATE_SET;
        debugText = "";
        debugHelper = new DebugHelper(this);
        focusHelper = new FocusHelper(this);
        shadowHelper = new ShadowHelper(this);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        debugHelper.initAttributeSet(USimpleDraweeView.class.getSimpleName(), attrs, R.styleable.USimpleDraweeView);
        focusHelper.initAttributeSet(USimpleDraweeView.class.getSimpleName(), attrs, R.styleable.USimpleDraweeView);
        shadowHelper.initAttributeSet(USimpleDraweeView.class.getSimpleName(), attrs, R.styleable.USimpleDraweeView);
        // Read after the helpers have taken their own attributes; debugText is then pushed to all
        // three helpers again through setDebugText.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.USimpleDraweeView );
        debugText = a.getString(R.styleable.USimpleDraweeView_debugText);
        setDebugText(debugText);

        shadowImageId = a.getResourceId(R.styleable.USimpleDraweeView_shadow_image, INVALID_ID);
        applyShadowImage();

        a.recycle();
    }

    private void applyShadowImage() {
        // The skin library may map the id to the current skin's resource, so the shadow follows
        // skin changes.
        shadowImageId = SkinCompatHelper.checkResourceId(shadowImageId);
        if (shadowImageId != INVALID_ID) {
            Drawable drawable = SkinCompatResources.getDrawableCompat(getContext(), shadowImageId);
            if (drawable != null) {
                shadowHelper.setShadowDrawable(drawable);
                // Lays the new shadow out against the current size; before the first layout pass
                // getWidth and getHeight are 0, and the regular onLayout call sizes it later.
                shadowHelper.onLayout(true, 0, 0, getWidth(), getHeight());
            }
        }
    }

    @Override
    public void applySkin() {
        applyShadowImage();
    }

    /**
     * Applies one style resource to all three helpers, while setFocusStyle and setShadowStyle
     * touch only one.
     */
    public void setUStyle(int resId) {
        debugHelper.initStyle(USimpleDraweeView.class.getSimpleName(), resId, R.styleable.USimpleDraweeView);
        focusHelper.initStyle(USimpleDraweeView.class.getSimpleName(), resId, R.styleable.USimpleDraweeView);
        shadowHelper.initStyle(USimpleDraweeView.class.getSimpleName(), resId, R.styleable.USimpleDraweeView);
    }

    public void setFocusStyle(int resId) {
        focusHelper.initStyle(USimpleDraweeView.class.getSimpleName(), resId, R.styleable.USimpleDraweeView);
    }

    public void setShadowStyle(int resId) {
        shadowHelper.initStyle(USimpleDraweeView.class.getSimpleName(), resId, R.styleable.USimpleDraweeView);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs after super so the shadow is laid out with the same bounds the image just received.
        shadowHelper.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        focusHelper.onFocusChanged(gainFocus);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // While trick focus is set, the cached focused state replaces the normal one. The
        // extraSpace slots are left as trailing zeros so subclasses can merge their own states
        // into them, and a null cache yields only those empty slots.
        if (isTrickFocused()) {
            int[] drawableState = trickDrawableState;

            if (drawableState != null) {
                int[] nextState = new int[drawableState.length + extraSpace];
                System.arraycopy(drawableState, 0, nextState, 0, drawableState.length);
                return nextState;
            } else {
                return new int[extraSpace];
            }
        } else {
            return super.onCreateDrawableState(extraSpace);
        }
    }

    @Override
    protected void drawableStateChanged() {
        // The shadow helper is told about the state change before super updates the view's
        // drawables.
        shadowHelper.onDrawableStateChange();
        super.drawableStateChanged();
    }

    public void setDebugText(String text) {
        debugText = text;
        debugHelper.setDebugText(text);
        focusHelper.setDebugText(text);
        shadowHelper.setDebugText(text);
    }

    public void setEnableDebugDrawing(boolean enable) {
        debugHelper.setEnableDrawing(enable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With drawOnGround the shadow is painted beneath the image; otherwise it is painted over
        // it. Debug output is drawn last in both cases, so it is always on top.
        if (shadowHelper.isDrawOnGround()){
            shadowHelper.onDraw(canvas);
            super.onDraw(canvas);
            debugHelper.onDraw(canvas);
        }else{
            super.onDraw(canvas);
            shadowHelper.onDraw(canvas);
            debugHelper.onDraw(canvas);
        }
    }

    @Override
    public int getExtendLeft() {
        // Measures from the view centre: with width 200, marginLeft 20 and interimScaleX 1.1, the
        // result is round((100 + 20) * 1.1 - 100) = 32 px past the left edge.
        float defaultMarginLeft = getMeasuredWidth() / 2.0f;
        return Math.round((defaultMarginLeft + shadowHelper.marginLeft) * focusHelper.interimScaleX - defaultMarginLeft);
    }

    @Override
    public int getExtendTop() {
        float defaultMarginTop = getMeasuredHeight() / 2.0f;
        // Same computation vertically, using half the measured height, marginTop and
        // interimScaleY.
        return Math.round((defaultMarginTop + shadowHelper.marginTop) * focusHelper.interimScaleY - defaultMarginTop);
    }

    @Override
    public int getExtendRight() {
        // Mirrors getExtendLeft with marginRight, so uneven shadow margins give uneven extents.
        float defaultMarginRight = getMeasuredWidth() / 2.0f;
        return Math.round((defaultMarginRight + shadowHelper.marginRight) * focusHelper.interimScaleX - defaultMarginRight);
    }

    @Override
    public int getExtendBottom() {
        float defaultMarginBottom = getMeasuredHeight() / 2.0f;
        // Mirrors getExtendTop with marginBottom and the vertical scale.
        return Math.round((defaultMarginBottom + shadowHelper.marginBottom) * focusHelper.interimScaleY - defaultMarginBottom);
    }

    @Override
    public void onTrickFocusChanged(boolean focused) {
        if (focused) {
            trickFlags |= TRICK_FOCUS;
        } else {
            trickFlags &= ~TRICK_FOCUS;
        }

        // The focus flag is switched on only long enough for super to build a focused state set,
        // then restored to the real focus. Without the restore, isFocused would report the trick
        // value.
        boolean realFocus = isFocused();
        ViewAgency.setFocusFlag(this, focused);
        // Computed on both set and clear, but it is read only while the TRICK_FOCUS bit is set.
        trickDrawableState = super.onCreateDrawableState(0);
        ViewAgency.setFocusFlag(this, realFocus);

        focusHelper.onFocusChanged(focused);

        // refreshDrawableState calls onCreateDrawableState, which now sees the updated trickFlags
        // and cache.
        refreshDrawableState();
        invalidate();
    }

    @Override
    public boolean isTrickFocused() {
        return (trickFlags & TRICK_FOCUS) != 0;
    }

    private void init() {
    }

    public void setImage(String url) {
        // A null or empty url returns at once and keeps whatever controller was already set.
        if (url == null || url.isEmpty()) {
            return;
        }
        final Uri frescoUri;

        // Only a value starting with "http" after trimming is loaded as a network URI. Any other
        // value is treated as a drawable name and turned into a res URI with that resource id.
        if (url.trim().startsWith("http")) {
            frescoUri = Uri.parse(url.trim());
        } else {
            frescoUri = Uri.parse("res://launcher.example/" + getDrawableIdByName(this.getContext(), (url)));
        }

        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        MLog.d("USimpleDraweeView", "img onLoadingFailed!!!!!!!arg0=" + throwable + "FailReason case=" + throwable.getCause() + "frescoUri=" + frescoUri.toString());
                        try {
                            // Removes the failed URI from Fresco's cache so a later load of the
                            // same URI, such as a tap-to-retry, does not reuse the cached failure.
                            // Errors during eviction are only printed.
                            Fresco.getImagePipeline().evictFromCache(frescoUri);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                    }

                    @Override
                    public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                    }

                })
                .setAutoPlayAnimations(true)
                .setTapToRetryEnabled(true)
                .setUri(frescoUri)
                .build();

        setController(controller);
    }

    protected int getDrawableIdByName(Context context, String name) {
        try {
            // getIdentifier yields 0 when no drawable has that name; -1 comes back only when the
            // lookup throws.
            return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        } catch (Exception e) {
            return -1;
        }
    }
    /**
     * 抖动动画
     * @param d 方向 (View.FOCUS_LEFT,View.FOCUS_UP, View.FOCUS_RIGHT,View.FOCUS_DOWN)
     */
    public void shake(int d) {
        // A shake is ignored while a previous one started here is still running, so repeated key
        // presses do not stack animations.
        if(!isAnimRunning) {
            shake(this, d, mAnimatorListener);
        }
    }

    /**
     * Starts a shake with no listener, so it bypasses the isAnimRunning guard.
     */
    public static void shake(View v, int d) {
        shake(v, d, null);
    }
    private static final int DELTA = 10;

    private static Property<View, Float> getProperty(int d) {
        // Up and down move along Y; left, right and any other value move along X.
        if (View.FOCUS_UP == d || View.FOCUS_DOWN == d) {
            return View.TRANSLATION_Y;
        } else if( View.FOCUS_LEFT == d || View.FOCUS_RIGHT == d ){
            return View.TRANSLATION_X;
        }else{
            return View.TRANSLATION_X;
        }

    }

    public static void shake(View v, int d, Animator.AnimatorListener listener) {

        int delta_p = getDeltaValue(d);
        Property<View, Float> p = getProperty(d);
        // The animation runs for 500 ms and alternates five times between -delta_p and delta_p
        // before returning to 0. For FOCUS_RIGHT (delta_p 10) the offsets are 0, -10, 10, -10, 10,
        // -10, 0 px; for FOCUS_LEFT the signs are flipped.
        ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(v,
                PropertyValuesHolder.ofKeyframe(p,
                        Keyframe.ofFloat(0.0f, 0.0f),
                        Keyframe.ofFloat(0.1f, -delta_p),
                        Keyframe.ofFloat(0.3f, delta_p),
                        Keyframe.ofFloat(0.5f, -delta_p),
                        Keyframe.ofFloat(0.7f, delta_p),
                        Keyframe.ofFloat(0.9f, -delta_p),
                        Keyframe.ofFloat(1f, 0)
                )).setDuration(500);
        if (listener != null) {
            oa.addListener(listener);
        }
        oa.start();
    }

    private static int getDeltaValue(int d) {
        int delta_p = DELTA;
        // Right and down give +DELTA, left and up give -DELTA, and any other direction keeps the
        // +DELTA default.
        if (View.FOCUS_RIGHT == d || View.FOCUS_DOWN == d) {
            delta_p = DELTA;
        } else if (View.FOCUS_LEFT == d || View.FOCUS_UP == d) {
            delta_p = -DELTA;
        }
        return delta_p;
    }

    /**
     * Holds isAnimRunning true from start to end or cancel; a cancel also runs onAnimationEnd, and
     * clearing the flag twice is harmless.
     */
    private Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
            isAnimRunning = true;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            isAnimRunning = false;
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            isAnimRunning = false;
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
    };
}
