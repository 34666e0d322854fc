/*
 * Keeps a scale and a translation, rebuilds one Matrix from them in apply, and sets it as the
 * TextureView transform. Pinches feed setScale, which clamps the scale, re-clamps the translation
 * for the new scale and reports the change. Drags feed translate, and a double tap or
 * setZoomEnabled(false) calls reset. Each touch goes first to the listener's onTextureTouch, then
 * to both gesture detectors, and falls back to the TextureView's own handling when neither
 * consumes it.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;

/**
 * Video surface that can be pinched to zoom (1x to 4x) and dragged while zoomed; a double tap
 * resets it. Taps, long presses, touches and zoom changes go to the ZoomListener.
 */
public class ZoomableTextureView extends TextureView {

    public interface ZoomListener {
        void onTextureZoomChanged(ZoomableTextureView view, float zoom);

        void onTextureTouch(ZoomableTextureView view, MotionEvent event);

        boolean onTextureTap(ZoomableTextureView view, MotionEvent e);

        boolean onTextureLongPress(ZoomableTextureView view, MotionEvent e);

        /**
         * The zoom went back to 1x.
         */
        void onPlayerReset();
    }

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    /**
     * Reused for every apply; the picture is scaled about its top-left corner and then shifted, so
     * translateX and translateY are that corner's offsets in view pixels.
     */
    private final Matrix matrix = new Matrix();
    private float scale = MIN_SCALE;
    private float translateX = 0f;
    private float translateY = 0f;
    /**
     * When false, pinches, drags and double taps leave the picture as it is, and the scale stays
     * 1x because setZoomEnabled(false) resets it.
     */
    private boolean zoomEnabled = true;
    private ZoomListener listener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ZoomableTextureView(Context context) {
        this(context, null);
    }

    public ZoomableTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The scale factor is relative to the previous event, so multiplying gives the
                // running scale; e.g. 2.0 with a factor of 1.1 asks for 2.2.
                setScale(scale * detector.getScaleFactor());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A single tap is confirmed only after the double-tap window has passed, so a
                // double tap is not also reported as a tap.
                return listener != null && listener.onTextureTap(ZoomableTextureView.this, e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (listener != null) {
                    listener.onTextureLongPress(ZoomableTextureView.this, e);
                }
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (zoomEnabled) {
                    reset();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At 1x there is nothing to pan, so the scroll is left unhandled.
                if (zoomEnabled && scale > MIN_SCALE) {
                    // Scroll distances are the old position minus the new one, so they are negated
                    // to make the picture follow the finger.
                    translate(-distanceX, -distanceY);
                    return true;
                }
                return false;
            }
        });
    }

    public void setOnZoomListener(ZoomListener listener) {
        this.listener = listener;
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
        if (!enabled) {
            reset();
        }
    }

    public float getMinScale() {
        return MIN_SCALE;
    }

    public float getMaxScale() {
        return MAX_SCALE;
    }

    public float getScale() {
        return scale;
    }

    /**
     * True while the zoomed picture can still move to show more of its left side.
     */
    public boolean canDragLeft() {
        return scale > MIN_SCALE && translateX < 0f;
    }

    /**
     * True while the zoomed picture can still move to show more of its right side.
     */
    public boolean canDragRight() {
        // The lowest translateX is minus the extra width; for a width of 1000 at 2x that is -1000,
        // where the picture's right edge meets the view's right edge.
        return scale > MIN_SCALE && translateX > -(getWidth() * (scale - 1f));
    }

    public void reset() {
        // Recorded before the scale is overwritten, so listeners hear of a reset only when the
        // zoom actually changed; the translation is cleared and applied either way.
        boolean changed = scale != MIN_SCALE;
        scale = MIN_SCALE;
        translateX = 0f;
        translateY = 0f;
        apply();
        if (changed && listener != null) {
            listener.onTextureZoomChanged(this, scale);
            listener.onPlayerReset();
        }
    }

    private void setScale(float newScale) {
        if (!zoomEnabled) {
            return;
        }
        float clamped = Math.max(MIN_SCALE, Math.min(MAX_SCALE, newScale));
        // An unchanged clamped value, e.g. from pinching further at 4x, produces no callbacks.
        if (clamped == scale) {
            return;
        }
        scale = clamped;
        // A zero move re-clamps the old translation to the new limits; zooming from 3x to 2x on a
        // view 1000 wide narrows the range from -2000 to -1000, so a translateX of -1800 becomes
        // -1000.
        translate(0f, 0f);
        if (listener != null) {
            listener.onTextureZoomChanged(this, scale);
        }
        // Pinching back down to 1x also reports onPlayerReset, as reset does.
        if (scale == MIN_SCALE && listener != null) {
            listener.onPlayerReset();
        }
    }

    /**
     * Moves the picture, keeping it over the whole view.
     */
    private void translate(float dx, float dy) {
        // The scaled picture is scale times the view size, so it may move left or up by the extra
        // size and never right or down past 0.
        float minX = -getWidth() * (scale - 1f);
        float minY = -getHeight() * (scale - 1f);
        translateX = Math.max(minX, Math.min(0f, translateX + dx));
        translateY = Math.max(minY, Math.min(0f, translateY + dy));
        apply();
    }

    private void apply() {
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(translateX, translateY);
        setTransform(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener != null) {
            listener.onTextureTouch(this, event);
        }
        // Both detectors see every event and neither has priority, so the events of a two-finger
        // pinch also reach the gesture detector.
        boolean handled = scaleDetector.onTouchEvent(event);
        handled |= gestureDetector.onTouchEvent(event);
        // Falls back to TextureView handling only when neither detector consumed the event.
        return handled || super.onTouchEvent(event);
    }
}
