package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a short glow on one edge of the player when the PTZ cannot turn further that way.
 */
public class EdgeEffectView extends View {

    private static final int EDGE_NONE = -1;
    private static final int EDGE_TOP = 0;
    private static final int EDGE_BOTTOM = 1;
    private static final int EDGE_LEFT = 2;
    private static final int EDGE_RIGHT = 3;
    private static final long SHOW_DURATION = 800;

    private final Paint paint = new Paint();
    private int edge = EDGE_NONE;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            edge = EDGE_NONE;
            invalidate();
        }
    };

    public EdgeEffectView(Context context) {
        this(context, null);
    }

    public EdgeEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showTopEdge() {
        show(EDGE_TOP);
    }

    public void showBottomEdge() {
        show(EDGE_BOTTOM);
    }

    public void showLeftEdge() {
        show(EDGE_LEFT);
    }

    public void showRightEdge() {
        show(EDGE_RIGHT);
    }

    private void show(int edge) {
        this.edge = edge;
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, SHOW_DURATION);
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(hideRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (EDGE_NONE == edge || w == 0 || h == 0) {
            return;
        }
        float size = Math.min(w, h) / 8f;
        int glow = 0x80FFFFFF;
        int clear = 0x00FFFFFF;
        switch (edge) {
            case EDGE_TOP:
                paint.setShader(new LinearGradient(0, 0, 0, size, glow, clear, Shader.TileMode.CLAMP));
                canvas.drawRect(0, 0, w, size, paint);
                break;
            case EDGE_BOTTOM:
                paint.setShader(new LinearGradient(0, h, 0, h - size, glow, clear, Shader.TileMode.CLAMP));
                canvas.drawRect(0, h - size, w, h, paint);
                break;
            case EDGE_LEFT:
                paint.setShader(new LinearGradient(0, 0, size, 0, glow, clear, Shader.TileMode.CLAMP));
                canvas.drawRect(0, 0, size, h, paint);
                break;
            default:
                paint.setShader(new LinearGradient(w, 0, w - size, 0, glow, clear, Shader.TileMode.CLAMP));
                canvas.drawRect(w - size, 0, w, h, paint);
                break;
        }
    }
}
