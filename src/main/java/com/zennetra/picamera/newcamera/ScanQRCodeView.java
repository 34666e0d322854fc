/*
 * Draws a scanning line that sweeps down the view. onMeasure builds the line inset by a horizontal
 * margin and sets its travel to the measured width. startScanLine drives a repeating linear 0-to-1
 * animation, scaled into the vertical shift that onDraw applies. Measuring must precede drawing,
 * since onDraw relies on the drawable made there.
 */
package com.zennetra.picamera.newcamera;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.sky.clientcommon.Logger;
import com.sky.clientcommon.MessageHandler;
import com.zennetra.picamera.R;

public class ScanQRCodeView extends View implements MessageHandler.HandlerCallback {

    private static final String CLASS_TAG = ScanQRCodeView.class.getSimpleName();
    private final int scanLineRes = R.drawable.add_equipment_scanning_line;
    private ValueAnimator scanAnimator;
    private Object lock = new Object();
    /**
     * Current downward shift of the line in pixels, from 0 to scanRange; the animator writes it
     * and onDraw reads it.
     */
    private float scanOffset = 0f;
    private Drawable scanLine = null;
    private int viewWidth = 0;
    private int scanRange = 0;
    private MessageHandler handler = new MessageHandler(this);
    private Rect scanBounds = new Rect();

    public ScanQRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A resource with a valid nine-patch chunk stretches only its marked regions; a plain bitmap
     * is scaled to fill the given width and height.
     */
    private Drawable createScanLine(int width, int height) {
        Bitmap target = BitmapFactory.decodeResource(getResources(), scanLineRes);
        final byte[] ninePatchChunk = target.getNinePatchChunk();
        if (NinePatch.isNinePatchChunk(ninePatchChunk)) {
            return new NinePatchDrawable(getResources(),
                    target,
                    ninePatchChunk,
                    new Rect(0, 0, width, height), null);
        } else {
            BitmapDrawable drawable = new BitmapDrawable(getResources(), target);
            drawable.setBounds(0, 0, width, height);
            return drawable;
        }
    }

    public void startScanLine() {
        Logger.debug(CLASS_TAG, "startScanLine: " + scanRange);
        // Built once and reused, so repeated starts rerun the same four-second endless sweep
        // without adding listeners.
        if (scanAnimator == null) {
            scanAnimator = ValueAnimator.ofFloat(0, 1);
            scanAnimator.setDuration(4 * 1000);
            scanAnimator.setInterpolator(new LinearInterpolator());
            scanAnimator.setRepeatMode(ValueAnimator.RESTART);
            scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
            scanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float value = (Float) animation.getAnimatedValue();
                    // With a width of 600 px and an animated value of 0.25, the line is drawn 150
                    // px below the top.
                    scanOffset = scanRange * value.floatValue();
                    invalidate();
                }
            });
        }
        scanAnimator.start();
    }

    /**
     * Requires startScanLine to have run first, because the animator is created there.
     */
    public void stopScanLine() {
        scanAnimator.end();
    }

    @Override
    public void handleMessage(Message msg) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Saving and restoring keeps the translation from affecting later drawing on the same
        // canvas.
        int sc = canvas.save();
        canvas.translate(0, scanOffset);
        scanLine.draw(canvas);
        canvas.restoreToCount(sc);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        // Travel equals width, so the sweep covers a square area as tall as the view is wide.
        scanRange = getMeasuredWidth();
        int lineMgHor = getResources().getDimensionPixelSize(R.dimen.scan_camera_qrcode_activity_scan_line_mghor);
        int lineHeight = getResources().getDimensionPixelSize(R.dimen.scan_camera_qrcode_activity_scan_line_height);
        // With width 600 and margin 40, the line spans x 40 to 560 (520 px wide) at the top before
        // translation.
        scanBounds.set(lineMgHor, 0, viewWidth - lineMgHor, lineHeight);
        scanLine = createScanLine(viewWidth - (2 * lineMgHor), lineHeight);
        scanLine.setBounds(scanBounds);
    }
}
