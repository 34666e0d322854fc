/*
 * Builds short property animations on views: scaling and fading from the current value to a
 * target, a keyframe shake along one axis chosen by a focus direction, and a combined pulse and
 * wobble. scale, alpha and shake start their animators at once, while quake only builds one and
 * leaves starting it to the caller.
 */
package com.zennetra.picamera.utils;

import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.util.Property;
import android.view.View;

public class AnimationUtil {

    /**
     * Shake amplitude in pixels of translation.
     */
    private static final int DELTA = 5;

    /**
     * Animates scaleX and scaleY together from their current values to scale over 200 ms, so a
     * call made mid-animation continues from wherever the view is.
     */
    public static void scale(final View target, float scale) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(target, "scaleX", target.getScaleX(), scale),
                ObjectAnimator.ofFloat(target, "scaleY", target.getScaleY(), scale)
        );
        set.setDuration(200);
        set.start();
    }

    /**
     * Oscillates the view six times around its resting offset over 500 ms and ends at 0. For
     * FOCUS_RIGHT the delta is 5, so translationX goes 0, -5, 5, -5, 5, -5, 5, 0, and FOCUS_LEFT
     * flips every sign.
     */
    public static void shake(View v, int direction) {
        int deltaValue = getDeltaValue(direction);
        Property<View, Float> property = getProperty(direction);

        PropertyValuesHolder holder = PropertyValuesHolder.ofKeyframe(property,
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(.1f, -deltaValue),
                Keyframe.ofFloat(.26f, deltaValue),
                Keyframe.ofFloat(.42f, -deltaValue),
                Keyframe.ofFloat(.58f, deltaValue),
                Keyframe.ofFloat(.74f, -deltaValue),
                Keyframe.ofFloat(.9f, deltaValue),
                Keyframe.ofFloat(1f, 0f));
        ObjectAnimator.ofPropertyValuesHolder(v, holder).setDuration(500).start();
    }

    /**
     * Vertical focus directions shake along Y. Every other value, including unknown ones, uses X.
     */
    private static Property<View, Float> getProperty(int direction) {
        if (View.FOCUS_UP == direction || View.FOCUS_DOWN == direction) {
            return View.TRANSLATION_Y;
        } else if (View.FOCUS_LEFT == direction) {
            return View.TRANSLATION_X;
        } else if (View.FOCUS_RIGHT == direction) {
            return View.TRANSLATION_X;
        }
        return View.TRANSLATION_X;
    }

    /**
     * Right and down give +DELTA, left and up give -DELTA, and any other direction gives +DELTA.
     */
    private static int getDeltaValue(int direction) {
        if (View.FOCUS_RIGHT == direction || View.FOCUS_DOWN == direction) {
            return DELTA;
        } else if (View.FOCUS_LEFT == direction || View.FOCUS_UP == direction) {
            return -DELTA;
        }
        return DELTA;
    }

    /**
     * Fades from the current alpha to the target over the given duration in milliseconds.
     */
    public static void alpha(final View target, float alpha, long duration) {
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(target, "alpha", target.getAlpha(), alpha));
        set.setDuration(duration);
        set.start();
    }

    /**
     * 抖动Animation
     *
     * @param factor 因子,与偏移角度值的乘积为偏移角度
     * @return 返回抖动动画
     */
    public static ObjectAnimator quake(View targetView, float factor) {
        PropertyValuesHolder holderX = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                Keyframe.ofFloat(0f, 1.0f),
                Keyframe.ofFloat(.1f, .9f),
                Keyframe.ofFloat(.2f, .9f),
                Keyframe.ofFloat(.3f, 1.1f),
                Keyframe.ofFloat(.4f, 1.1f),
                Keyframe.ofFloat(.5f, 1.1f),
                Keyframe.ofFloat(.6f, 1.1f),
                Keyframe.ofFloat(.7f, 1.1f),
                Keyframe.ofFloat(.8f, 1.1f),
                Keyframe.ofFloat(.9f, 1.1f),
                Keyframe.ofFloat(1.0f, 1.0f));
        PropertyValuesHolder holderY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                Keyframe.ofFloat(0f, 1.0f),
                Keyframe.ofFloat(.1f, .9f),
                Keyframe.ofFloat(.2f, .9f),
                Keyframe.ofFloat(.3f, 1.1f),
                Keyframe.ofFloat(.4f, 1.1f),
                Keyframe.ofFloat(.5f, 1.1f),
                Keyframe.ofFloat(.6f, 1.1f),
                Keyframe.ofFloat(.7f, 1.1f),
                Keyframe.ofFloat(.8f, 1.1f),
                Keyframe.ofFloat(.9f, 1.1f),
                Keyframe.ofFloat(1.0f, 1.0f));
        // Rotation swings by 3 degrees times factor, so factor 2 wobbles between -6 and 6 degrees
        // while scale dips to 0.9, holds at 1.1 and then returns to 1.0.
        PropertyValuesHolder valuesHolder = PropertyValuesHolder.ofKeyframe(View.ROTATION, Keyframe.ofFloat(0f, 0.0f),
                Keyframe.ofFloat(.1f, -3.0f * factor),
                Keyframe.ofFloat(.2f, -3.0f * factor),
                Keyframe.ofFloat(.3f, 3.0f * factor),
                Keyframe.ofFloat(.4f, -3.0f * factor),
                Keyframe.ofFloat(.5f, 3.0f * factor),
                Keyframe.ofFloat(.6f, -3.0f * factor),
                Keyframe.ofFloat(.7f, 3.0f * factor),
                Keyframe.ofFloat(.8f, -3.0f * factor),
                Keyframe.ofFloat(.9f, 3.0f * factor),
                Keyframe.ofFloat(1.0f, 0.0f));
        // Duration is 1000 ms, and the animator is returned unstarted.
        return ObjectAnimator.ofPropertyValuesHolder(targetView, holderX, holderY, valuesHolder).setDuration(1000);
    }
}
