/*
 * An image view that paints a translucent circle beneath its own image in onDraw, sized from the
 * smaller side of the view. setDiaLingState starts or stops a repeating animator that scales the
 * circle up to 1.2 times. setOnTheLineState also sets the selected state and makes the circle more
 * opaque. setBackgroundScale scales the circle only while setCanScaleBackground allows it. The
 * animator is stopped when the view is detached from its window.
 */
package com.zennetra.picamera.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Call/speak button of the live screen. Behind the icon it draws a round background that can be
 * scaled (the speak button grows while held); while dialing the background pulses, and while on
 * the line it stays highlighted.
 */
public class DialingStateImageView extends AppCompatImageView {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float backgroundScale = 1.0f;
    private boolean canScaleBackground = false;
    private boolean dialing = false;
    private boolean onTheLine = false;
    private float pulse = 0f;
    private ValueAnimator pulseAnimator = null;

    public DialingStateImageView(Context context) {
        this(context, null);
    }

    public DialingStateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The alpha part of this colour is overwritten in onDraw on every draw.
        backgroundPaint.setColor(0x801E88E5);
    }

    public void setBackgroundScale(float scale) {
        this.backgroundScale = scale;
        invalidate();
    }

    /**
     * The int overload only converts the value, so 2 becomes a scale of 2.0.
     */
    public void setBackgroundScale(int scale) {
        setBackgroundScale((float) scale);
    }

    public void setCanScaleBackground(boolean canScale) {
        this.canScaleBackground = canScale;
        invalidate();
    }

    public void setDiaLingState(boolean dialing) {
        this.dialing = dialing;
        if (dialing) {
            startPulse();
        } else {
            stopPulse();
        }
        invalidate();
    }

    public void setOnTheLineState(boolean onTheLine) {
        this.onTheLine = onTheLine;
        // Setting the selected state lets state-list drawables on the image show the on-the-line
        // look.
        setSelected(onTheLine);
        invalidate();
    }

    public boolean isDialing() {
        return dialing;
    }

    public boolean isOnTheLine() {
        return onTheLine;
    }

    private void startPulse() {
        // This guard stops repeated setDiaLingState(true) calls from starting a second animator.
        if (pulseAnimator != null) {
            return;
        }
        pulseAnimator = ValueAnimator.ofFloat(0f, 1f);
        pulseAnimator.setDuration(1000);
        // The animation repeats forever and reverses, so pulse climbs from 0 to 1 over 1000 ms,
        // then falls back, and so on.
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
        pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pulse = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        pulseAnimator.start();
    }

    private void stopPulse() {
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
        // Resetting pulse means later draws, such as while on the line, use the base size again.
        pulse = 0f;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling here ends the infinite animator, which would otherwise keep invalidating a
        // view that is no longer shown.
        stopPulse();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle is drawn only in one of these states. With scaling allowed, a scale of
        // exactly 1.0 draws nothing unless the view is dialing or on the line.
        if (dialing || onTheLine || (canScaleBackground && backgroundScale != 1.0f)) {
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            // Example for a 100×80 view: the radius is 40. A backgroundScale of 1.5 with scaling
            // allowed makes it 60, and dialing at pulse 0.5 multiplies that by 1.1, giving 66.
            float scale = canScaleBackground ? backgroundScale : 1.0f;
            if (dialing) {
                scale *= 1.0f + 0.2f * pulse;
            }
            // setAlpha replaces the colour's alpha: 0xC0 while on the line, 0x80 otherwise.
            backgroundPaint.setAlpha(onTheLine ? 0xC0 : 0x80);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius * scale, backgroundPaint);
        }
        // The image is drawn after the circle, so the icon sits on top.
        super.onDraw(canvas);
    }
}
