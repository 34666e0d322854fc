/*
 * Draws a horizontal level meter of rounded vertical bars: a centre bar for the newest amplitude
 * and a fixed twelve-entry history mirrored to both sides. updateAmplitude shifts the previous
 * centre height into the front of the history and computes a new centre height, then requests a
 * redraw. onDraw lays bars out from the centre outward until they pass the view edges. Bar heights
 * are half-heights, since each rect spans the vertical centre plus and minus the value.
 */
package com.zennetra.picamera.setting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;

import java.util.LinkedList;
import java.util.Random;

public class SoundRecordLineWaveView extends View {
    private static final String TAG = "SoundRecordLineWaveView";
    private int maxBarHeight;
    private int minBarHeight;
    private int barWidth;
    private int currentBarHeight;
    private final Paint paint;
    private RectF barRect = new RectF();
    private Random random;
    /**
     * Kept at exactly twelve entries: the constructor fills it with the minimum height, and each
     * update adds one at the front and drops one at the back.
     */
    private LinkedList<Integer> amplitudes = new LinkedList<>();

    public SoundRecordLineWaveView(Context context) {
        this(context, null);
    }

    public SoundRecordLineWaveView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SoundRecordLineWaveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        maxBarHeight = getResources().getDimensionPixelOffset(R.dimen.lazydimen_45);
        barWidth = getResources().getDimensionPixelOffset(R.dimen.lazydimen_10);
        minBarHeight = getResources().getDimensionPixelOffset(R.dimen.lazydimen_5);
        currentBarHeight = minBarHeight;

        paint.setColor(getResources().getColor(R.color.colorPrimary));

        for (int i = 0; i < 12; i++) {
            amplitudes.add(currentBarHeight);
        }
    }

    public void updateAmplitude(int amplitude) {
        amplitudes.addFirst(currentBarHeight);
        amplitudes.removeLast();

        Logger.debug(TAG, "updateAmplitude: " + amplitude);
        // Scales the raw amplitude linearly into the height range and clamps to the maximum.
        // Example with min 5 px and max 45 px: amplitude 4048 gives round(4048 / 8096 × 40) + 5 =
        // 25; amplitude 20000 would give 104, clamped to 45.
        currentBarHeight = Math.min(Math.round(amplitude / 8096.f * (maxBarHeight - minBarHeight)) + minBarHeight, maxBarHeight);
        // postInvalidate rather than invalidate lets this be called from a non-UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = getHeight();
        int width = getWidth();

        // The centre bar is horizontally centred; each side step adds two bar widths, leaving a
        // one-bar gap, and each loop stops at the first bar whose left edge leaves the view.
        int startX = (width - barWidth) / 2;
        int startY = height / 2;
        barRect.set(startX, startY - currentBarHeight, startX + barWidth, startY + currentBarHeight);
        // Corner radius equals the bar width, which rounds the bar ends.
        canvas.drawRoundRect(barRect, barWidth, barWidth, paint);

        for (Integer amplitude : amplitudes) {
            startX += barWidth + barWidth;
            if (startX > width) break;
            barRect.set(startX, startY - amplitude, startX + barWidth, startY + amplitude);
            canvas.drawRoundRect(barRect, barWidth, barWidth, paint);
        }

        startX = (width - barWidth) / 2;
        for (Integer amplitude : amplitudes) {
            startX -= barWidth + barWidth;
            if (startX < 0) break;
            barRect.set(startX, startY - amplitude, startX + barWidth, startY + amplitude);
            canvas.drawRoundRect(barRect, barWidth, barWidth, paint);
        }
    }
}
