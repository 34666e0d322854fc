/*
 * Inflates two buttons and gives each its own touch listener that knows its direction. A
 * touch-down calls that direction's two start methods, and a lift or cancel calls both stop
 * methods. The listener is read when each event arrives, so it may be set or replaced at any time.
 * Every ZoomListener method has an empty default, so a listener overrides only the names it uses.
 */
package com.zennetra.picamera.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.zennetra.picamera.R;

/**
 * Zoom control with a zoom-in and a zoom-out button. Pressing a button reports the zoom start and
 * releasing it reports the stop. Listeners implement one of the two naming sets; both are called.
 */
public class ZoomButton extends LinearLayout {

    public interface ZoomListener {
        default void onZoomInDown() {
        }

        default void onZoomOutDown() {
        }

        default void onZoomUp() {
        }

        default void onZoomIn() {
        }

        default void onZoomOut() {
        }

        default void onZoomStop() {
        }
    }

    private ZoomListener listener;

    public ZoomButton(Context context) {
        this(context, null);
    }

    public ZoomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.view_zoom_button, this);
        findViewById(R.id.view_zoom_in).setOnTouchListener(new ZoomTouchListener(true));
        findViewById(R.id.view_zoom_out).setOnTouchListener(new ZoomTouchListener(false));
    }

    public void setOnZoomClickListener(ZoomListener listener) {
        this.listener = listener;
    }

    private class ZoomTouchListener implements OnTouchListener {
        private final boolean zoomIn;

        ZoomTouchListener(boolean zoomIn) {
            this.zoomIn = zoomIn;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Checks whether the whole control is enabled, not the touched button; returning false
            // while disabled leaves the touch unhandled.
            if (!isEnabled()) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Set by hand because returning true from onTouch keeps the button's own touch
                    // handling, which would draw the pressed state, from running.
                    v.setPressed(true);
                    if (listener != null) {
                        if (zoomIn) {
                            listener.onZoomInDown();
                            listener.onZoomIn();
                        } else {
                            listener.onZoomOutDown();
                            listener.onZoomOut();
                        }
                    }
                    // Consuming the down event is what makes this view receive the later up or
                    // cancel, so the stop can be reported.
                    return true;
                case MotionEvent.ACTION_UP:
                // Cancel, e.g. when a parent takes over the gesture, is treated like a lift, so
                // the listener still gets its stop calls.
                case MotionEvent.ACTION_CANCEL:
                    v.setPressed(false);
                    if (listener != null) {
                        listener.onZoomUp();
                        listener.onZoomStop();
                    }
                    return true;
                default:
                    // Moves are consumed without any effect; zooming lasts from down until up.
                    return true;
            }
        }
    }
}
