package com.zennetra.picamera.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Video surface of the player screens that can be zoomed with two fingers (up to MAX_SCALE) and
 * moved with one while zoomed; reset returns to the whole picture.
 */
public class PlayerView extends TextureView {
    private static final float MAX_SCALE = 4f;

    private final Matrix transform = new Matrix();
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private ViewGroup homeParent;
    private int homeIndex;
    private ViewGroup.LayoutParams homeParams;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float current = currentScale();
                float factor = detector.getScaleFactor();
                float target = Math.max(1f, Math.min(MAX_SCALE, current * factor));
                factor = target / current;
                transform.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyTransform();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (currentScale() > 1f) {
                    transform.postTranslate(-distanceX, -distanceY);
                    applyTransform();
                }
                return true;
            }
        });
    }

    public TextureView getTextureView() {
        return this;
    }

    /** Back to the whole picture, unzoomed. */
    public void reset() {
        transform.reset();
        setTransform(transform);
        invalidate();
    }

    public void resetView() {
        reset();
    }

    /** Applies the current zoom again (after the surface was re-created or resized). */
    public void refresh() {
        applyTransform();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    private float currentScale() {
        transform.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Keeps the zoomed picture covering the view, then shows it. */
    private void applyTransform() {
        transform.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        float minX = getWidth() - getWidth() * scale;
        float minY = getHeight() - getHeight() * scale;
        values[Matrix.MTRANS_X] = Math.max(minX, Math.min(0f, values[Matrix.MTRANS_X]));
        values[Matrix.MTRANS_Y] = Math.max(minY, Math.min(0f, values[Matrix.MTRANS_Y]));
        transform.setValues(values);
        setTransform(transform);
        invalidate();
    }

    /**
     * Moves this view into root (behind root's other children), remembering where it was, for a
     * full-screen page that shows the video in its own layout.
     */
    public void attachRootView(ViewGroup root) {
        ViewParent parent = getParent();
        if (parent == root) {
            return;
        }
        if (parent instanceof ViewGroup) {
            ViewGroup oldParent = (ViewGroup) parent;
            homeParent = oldParent;
            homeIndex = oldParent.indexOfChild(this);
            homeParams = getLayoutParams();
            oldParent.removeView(this);
        }
        root.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Takes this view out of root and puts it back where attachRootView found it. */
    public void detachRootView(ViewGroup root) {
        if (getParent() != root) {
            return;
        }
        root.removeView(this);
        if (homeParent != null) {
            homeParent.addView(this, Math.min(homeIndex, homeParent.getChildCount()), homeParams);
            homeParent = null;
        }
    }

    /** Full screen shows the whole picture again, unzoomed. */
    public void markFullScreen() {
        reset();
    }
}
