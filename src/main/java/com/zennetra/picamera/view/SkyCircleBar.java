/*
 * Draws a grey full-circle track and a blue arc that starts at the top and covers currentStep out
 * of maxStepNumber - 1. setStep either applies the step at once or runs a linear ValueAnimator
 * from the current value. Both paths go through updateStep, which stores the value, redraws and
 * notifies the listener. Only one animation runs at a time, because a new setStep or detaching
 * from the window cancels the running one.
 */
package com.zennetra.picamera.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Circular progress bar counted in steps: setStep(step, duration) moves the bar to that step over
 * the given milliseconds, reporting every intermediate value to the listener. A full circle is
 * maxStepNumber - 1 steps.
 */
public class SkyCircleBar extends View {

    public interface ProgressChangedListener {
        void onProgressChanged(View view, float progress);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    /**
     * The default of 101 gives steps 0 to 100; the setter keeps it at least 2 so the divisor in
     * onDraw, maxStepNumber - 1, is never zero.
     */
    private int maxStepNumber = 101;
    /**
     * A float so that animated in-between values, e.g. 42.7, are drawn and reported.
     */
    private float currentStep;
    private ValueAnimator animator;
    private ProgressChangedListener listener;

    public SkyCircleBar(Context context) {
        this(context, null);
    }

    public SkyCircleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 6 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.parseColor("#E0E0E0"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#1E88E5"));
    }

    public void setMaxStepNumber(int maxStepNumber) {
        this.maxStepNumber = Math.max(2, maxStepNumber);
        invalidate();
    }

    public void setProgressChangedListener(ProgressChangedListener listener) {
        this.listener = listener;
    }

    /** Moves to step over durationMillis; at once when the duration is 0 or less. */
    public void setStep(int step, int durationMillis) {
        if (animator != null) {
            // Cancelling first keeps two animators from writing currentStep at once; the new
            // animation starts wherever the cancelled one stopped.
            animator.cancel();
            animator = null;
        }
        if (durationMillis <= 0) {
            updateStep(step);
            return;
        }
        // Starting from currentStep rather than 0 keeps the motion continuous, e.g. going from 30
        // to 50 over 1000 ms passes 40 at the halfway point.
        animator = ValueAnimator.ofFloat(currentStep, step);
        animator.setDuration(durationMillis);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                updateStep((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void updateStep(float step) {
        currentStep = step;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, step);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is drawn centred on the arc's bounds, so insetting by half the stroke keeps
        // it inside the largest centred square; e.g. a 300x200 view with a 12 px stroke gets a 200
        // square and bounds 56..244 across and 6..194 down.
        float inset = progressPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + inset;
        float top = (getHeight() - size) / 2 + inset;
        arcBounds.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        canvas.drawArc(arcBounds, 0, 360, false, trackPaint);
        // The fraction is clamped to 0..1; with the default 101 steps, step 50 gives 50/100 = 0.5,
        // a 180 degree arc running clockwise from -90, the top of the circle.
        float fraction = Math.min(1f, Math.max(0f, currentStep / (maxStepNumber - 1)));
        canvas.drawArc(arcBounds, -90, 360 * fraction, false, progressPaint);
    }
}
