package com.aliyun.iotx.linkvisual.media.video.views;

// Stand-in for the LinkVisual media SDK (not served): a TextureView the user can pinch to zoom (1x to 4x) and drag while zoomed.

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;

public class ZoomableTextureView extends TextureView {
    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 4.0f;

    private final Matrix matrix = new Matrix();
    private float scale = MIN_SCALE;
    private float transX;
    private float transY;
    private float lastX;
    private float lastY;
    private ScaleGestureDetector scaleDetector;

    public ZoomableTextureView(Context context) {
        super(context);
        init(context);
    }

    public ZoomableTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomableTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                apply();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && scale > MIN_SCALE) {
                    transX += event.getX() - lastX;
                    transY += event.getY() - lastY;
                    apply();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        // Lets a click listener set on the view still fire.
        super.onTouchEvent(event);
        return true;
    }

    /** Back to 1x, centred. */
    public void zoomOut(boolean animate) {
        scale = MIN_SCALE;
        transX = 0;
        transY = 0;
        apply();
    }

    /** Scales about the centre and keeps the picture covering the view. */
    private void apply() {
        float w = getWidth();
        float h = getHeight();
        float maxX = (scale - 1) * w / 2;
        float maxY = (scale - 1) * h / 2;
        transX = Math.max(-maxX, Math.min(maxX, transX));
        transY = Math.max(-maxY, Math.min(maxY, transY));
        matrix.reset();
        matrix.postScale(scale, scale, w / 2, h / 2);
        matrix.postTranslate(transX, transY);
        setTransform(matrix);
        invalidate();
    }
}
