/*
 * Scales a target view up when it gains focus and back to 1.0 when it loses focus, using settings
 * read from styleable attributes named after a style prefix. In property mode an AnimatorSet
 * drives scaleX and scaleY from their current values, optionally passing through an interim scale
 * first; in scale mode two prebuilt ScaleAnimations take turns. Scale mode only works after
 * initTypedArray or clone has set it up, and property mode cancels any running animator before it
 * starts a new one.
 */
package com.sky.shadowui.focus;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.ScaleAnimation;

import com.sky.shadowui.R;

import java.lang.reflect.Field;

/**
 * 焦点控件辅助类
 */
public class FocusHelper {
    private static final String TAG = FocusHelper.class.getSimpleName();

    /**
     * Sentinel default meaning no interim scale attribute was given; initTypedArray then copies
     * the final scale into it.
     */
    private static final float INVALID_FLOAT = Float.MAX_VALUE;

    private static final String INTERIM_SCALE_X = "_interimScaleX";
    private static final String INTERIM_SCALE_Y = "_interimScaleY";
    private static final String FINAL_SCALE_X = "_finalScaleX";
    private static final String FINAL_SCALE_Y = "_finalScaleY";
    private static final String ZOOM_IN_DURATION = "_zoomInDuration";
    private static final String ZOOM_OUT_DURATION = "_zoomOutDuration";
    private static final String INTERIM_DURATION = "_interimDuration";
    private static final String BRING_TO_FRONT = "_bringToFront";
    private static final String ZOOM_MODE = "_zoomMode";

    /**
     * Values of the zoomMode attribute: 0 animates the scaleX and scaleY properties, and 1 plays
     * view ScaleAnimations.
     */
    public static final int MODE_PROPERTY_ANIMATION = 0;
    public static final int MODE_SCALE_ANIMATION = 1;

    private View target = null;

    /**
     * 获得焦点时的中间缩放大小
     */
    public float interimScaleX = 1.0f;
    public float interimScaleY = 1.0f;
    /**
     * 获得焦点时的缩放大小
     */
    public float finalScaleX = 1.0f;
    public float finalScaleY = 1.0f;

    /**
     * Durations are in milliseconds. interimDuration is the part of zoomInDuration spent reaching
     * the interim scale, so it must not exceed zoomInDuration, because a negative duration makes
     * setDuration throw.
     */
    private int zoomInDuration = 300;
    private int zoomOutDuration = 300;
    private int interimDuration = 0;

    private int zoomMode = MODE_PROPERTY_ANIMATION;

    private AnimatorSet animator = null;
    private ScaleAnimation scaleInAnimation = null;
    private ScaleAnimation scaleOutAnimation = null;

    private String debugText = "";

    public FocusHelper(View target) {
        this.target = target;
    }

    /**
     * Copies the scale, duration and mode settings to a helper for another view. The
     * ScaleAnimation objects are shared rather than rebuilt, and the running animator and debug
     * text are not copied.
     */
    public FocusHelper clone(View target) {
        FocusHelper focusHelper = new FocusHelper(target);
        focusHelper.interimScaleX = this.interimScaleX;
        focusHelper.interimScaleY = this.interimScaleY;
        focusHelper.finalScaleX = this.finalScaleX;
        focusHelper.finalScaleY = this.finalScaleY;
        focusHelper.zoomInDuration = this.zoomInDuration;
        focusHelper.zoomOutDuration = this.zoomOutDuration;
        focusHelper.interimDuration = this.interimDuration;
        focusHelper.scaleInAnimation = this.scaleInAnimation;
        focusHelper.scaleOutAnimation = this.scaleOutAnimation;
        focusHelper.zoomMode = this.zoomMode;
        return focusHelper;
    }

    public void initStyle(String styleName, int defStyle, int[] attrs) {
        TypedArray typedArray = target.getContext().obtainStyledAttributes(defStyle, attrs);

        initTypedArray(styleName, typedArray);

        typedArray.recycle();
    }

    public void initAttributeSet(String styleName, AttributeSet attr, int[] attrs) {
        TypedArray typedArray = target.getContext().obtainStyledAttributes(attr, attrs);

        initTypedArray(styleName, typedArray);

        typedArray.recycle();
    }

    /**
     * Reads attributes named styleName plus each suffix, e.g. "Card" plus "_finalScaleX" gives
     * "Card_finalScaleX". Missing values default to scale 1.0, an interim scale equal to the final
     * one, a 0 ms interim step, 300 ms zoom durations and property mode.
     */
    public void initTypedArray(String styleName, TypedArray typedArray) {
        finalScaleX = typedArray.getFloat(getResourceId(styleName + FINAL_SCALE_X), 1.0f);
        finalScaleY = typedArray.getFloat(getResourceId(styleName + FINAL_SCALE_Y), 1.0f);
        interimScaleX = typedArray.getFloat(getResourceId(styleName + INTERIM_SCALE_X), INVALID_FLOAT);
        if (interimScaleX == (INVALID_FLOAT)) {
            interimScaleX = finalScaleX;
        }
        interimScaleY = typedArray.getFloat(getResourceId(styleName + INTERIM_SCALE_Y), INVALID_FLOAT);
        if (interimScaleY == (INVALID_FLOAT)) {
            interimScaleY = finalScaleY;
        }
        interimDuration = typedArray.getInt(getResourceId(styleName + INTERIM_DURATION), 0);
        zoomInDuration = typedArray.getInt(getResourceId(styleName + ZOOM_IN_DURATION), 300);
        zoomOutDuration = typedArray.getInt(getResourceId(styleName + ZOOM_OUT_DURATION), 300);

        zoomMode = typedArray.getInt(getResourceId(styleName + ZOOM_MODE), MODE_PROPERTY_ANIMATION);
        // Scale-mode animations are built only when finalScaleX is positive; otherwise both stay
        // null and zoomIn and zoomOut do nothing in that mode.
        if (MODE_SCALE_ANIMATION == zoomMode && finalScaleX > 0) {
            // scaleOutAnimation grows from 1.0 to the final scale over zoomInDuration and is the
            // one zoomIn plays; scaleInAnimation below shrinks back and is played by zoomOut. Both
            // pivot at the view's top-left corner, and fillAfter keeps the end scale after they
            // finish.
            scaleOutAnimation = new ScaleAnimation(1.0f, finalScaleX, 1.0f, finalScaleY);
            scaleOutAnimation.setDuration(zoomInDuration);
            scaleOutAnimation.setFillAfter(true);

            scaleInAnimation = new ScaleAnimation(finalScaleX, 1.0f, finalScaleY, 1.0f);
            scaleInAnimation.setDuration(zoomOutDuration);
            scaleInAnimation.setFillAfter(true);
        }
    }

    public String getDebugText() {
        return null == debugText ? "" : debugText;
    }

    public void setDebugText(String debugText) {
        this.debugText = debugText;
    }

    public void onFocusChanged(boolean gainFocus) {
        if (gainFocus) {
            zoomIn();
        } else {
            zoomOut();
        }
    }

    public void zoomIn() {
        if (MODE_SCALE_ANIMATION == zoomMode) {
            if (null != scaleInAnimation && null != scaleOutAnimation) {
                scaleInAnimation.cancel();
                if (null != scaleOutAnimation) {
                    target.startAnimation(scaleOutAnimation);
                }
            }
        } else {
            // Cancelling first stops a half-finished zoom out from writing more scale values, so
            // the new animation starts from wherever the view was left.
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
            float scaleX = target.getScaleX();
            float scaleY = target.getScaleY();

            // There are three cases. Without an interim step, the view animates straight to the
            // final scale unless it is already there. E.g. with durations 300 and 100, interim 1.2
            // and final 1.1, starting from scale 1.0: 100 ms to reach 1.2, then 200 ms to reach
            // 1.1.
            if (interimScaleX == finalScaleX && interimScaleY == finalScaleY) {
                if (scaleX != finalScaleX || scaleY != finalScaleY) {
                    // 没有中间值，直接达到最终值
                    animator = new AnimatorSet();
                    animator.play(ObjectAnimator.ofPropertyValuesHolder(target,
                            PropertyValuesHolder.ofFloat("scaleX", scaleX, finalScaleX),
                            PropertyValuesHolder.ofFloat("scaleY", scaleY, finalScaleY)));
                    animator.setDuration(zoomInDuration);
                    animator.setTarget(target);
                    animator.start();
                }
            } else if (scaleX != interimScaleX || scaleY != interimScaleY) {
                // 当前还没有达到中间值
                animator = new AnimatorSet();
                // Not yet at the interim scale: play() then before() puts the interim step,
                // interimDuration long, ahead of the final step, which takes the rest of
                // zoomInDuration.
                animator.play(ObjectAnimator.ofPropertyValuesHolder(target,
                        PropertyValuesHolder.ofFloat("scaleX", scaleX, interimScaleX),
                        PropertyValuesHolder.ofFloat("scaleY", scaleY, interimScaleY)).setDuration(interimDuration))
                        .before(ObjectAnimator.ofPropertyValuesHolder(target,
                                PropertyValuesHolder.ofFloat("scaleX", interimScaleX, finalScaleX),
                                PropertyValuesHolder.ofFloat("scaleY", interimScaleY, finalScaleY)).setDuration(zoomInDuration - interimDuration));

                animator.setTarget(target);
                animator.start();
            } else {
                // 如果当前是中间值，直接达到终止值
                animator = new AnimatorSet();
                // Already exactly at the interim scale, so only the second step runs, still taking
                // zoomInDuration minus interimDuration.
                animator.play(ObjectAnimator.ofPropertyValuesHolder(target,
                        PropertyValuesHolder.ofFloat("scaleX", interimScaleX, finalScaleX),
                        PropertyValuesHolder.ofFloat("scaleY", interimScaleY, finalScaleY)).setDuration(zoomInDuration - interimDuration));

                animator.setTarget(target);
                animator.start();
            }
        }
    }

    public void zoomOut() {
        if (MODE_SCALE_ANIMATION == zoomMode) {
            if (null != scaleInAnimation && null != scaleOutAnimation) {
                scaleOutAnimation.cancel();
                if (null != scaleInAnimation) {
                    target.startAnimation(scaleInAnimation);
                }
            }
        } else {
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
            float scaleX = target.getScaleX();
            float scaleY = target.getScaleY();

            // Returns to 1.0 from whatever scale the view has, including one reached partway
            // through a cancelled zoom in, over the full zoomOutDuration with no interim step.
            if (scaleX != 1 || scaleY != 1) {
                animator = new AnimatorSet();
                animator.play(ObjectAnimator.ofPropertyValuesHolder(target,
                        PropertyValuesHolder.ofFloat("scaleX", scaleX, 1.0f),
                        PropertyValuesHolder.ofFloat("scaleY", scaleY, 1.0f)));
                animator.setDuration(zoomOutDuration);
                animator.setTarget(target);
                animator.start();
            }
        }
    }

    /**
     * Reads the static int index from the R.styleable field with this name, and returns -1 when no
     * such field exists.
     */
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

}
