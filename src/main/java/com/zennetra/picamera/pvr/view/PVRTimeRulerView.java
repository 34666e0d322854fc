/*
 * Extends TimeRulerView, with ZoomLevelController as its scale provider, and adds drawing.
 * drawExtras paints every recorded item as a band over its visible span, then the current item on
 * top in a stronger colour, then short marks for alarm times in the bottom fifth, and onDraw adds
 * a vertical pivot line after the base drawing. timeToX places times from the first tick mark and
 * the current level's step. A limit day, once set, clamps the current time and is checked again
 * after each scroll.
 */
package com.zennetra.picamera.pvr.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.zennetra.picamera.pvr.PVRTimeItem;
import com.zennetra.picamera.pvr.ZoomLevelController;

import java.util.ArrayList;
import java.util.List;

/**
 * Playback time ruler: the time ruler with the zoom levels of ZoomLevelController, the recorded
 * time items drawn as bands behind the marks, the item being played highlighted, a pivot line at
 * the current time, and no scrolling past the end of the limit day.
 */
public class PVRTimeRulerView extends TimeRulerView {

    private static final long ONE_DAY = 24L * 60 * 60 * 1000;

    private final List<PVRTimeItem> videoItems = new ArrayList<>();
    private PVRTimeItem currentItem = null;
    /**
     * Start of the last day that may be shown; -1 for no limit.
     */
    private long limitMaxTime = -1;
    /**
     * Times of the alarm messages, drawn as short marks at the bottom.
     */
    private long[] markTimes = new long[0];
    private final Paint markPaint = new Paint();

    private final Paint videoPaint = new Paint();
    private final Paint currentItemPaint = new Paint();
    private final Paint pivotPaint = new Paint();

    public PVRTimeRulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        timeScaleProvider = new ZoomLevelController();
        videoPaint.setColor(0x8042A5F5);
        currentItemPaint.setColor(0xC01E88E5);
        pivotPaint.setColor(0xFFE53935);
        markPaint.setColor(0xFFFFA000);
        // Alarm marks are 2 dp wide but at least 2 pixels; the pivot line is 1 dp with the same
        // 2-pixel floor.
        markPaint.setStrokeWidth(Math.max(2, getResources().getDisplayMetrics().density * 2));
        pivotPaint.setStrokeWidth(Math.max(2, getResources().getDisplayMetrics().density));
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        tickPaint.setAntiAlias(true);
    }

    /**
     * The recorded items to draw. The list is copied.
     */
    public void setVideoItemList(List<? extends PVRTimeItem> items) {
        videoItems.clear();
        // A null list just empties the bands.
        if (null != items) {
            videoItems.addAll(items);
        }
        invalidate();
    }

    /**
     * The item being played, drawn highlighted; null for none.
     */
    public void setCurrentItem(PVRTimeItem item) {
        currentItem = item;
        invalidate();
    }

    public void setCurrentVideoItem(PVRTimeItem item) {
        setCurrentItem(item);
    }

    public void highlightTimeItem(PVRTimeItem item) {
        setCurrentItem(item);
    }

    public void setCurrentTimeItem(PVRTimeItem item) {
        setCurrentItem(item);
    }

    public void setSelectedItem(PVRTimeItem item) {
        setCurrentItem(item);
    }

    public void setMarkTimes(long[] times) {
        // The array itself is kept, so changes made to it later show on the next redraw; null
        // stands for no marks.
        markTimes = null == times ? new long[0] : times;
        invalidate();
    }

    public void setLimitMaxTime(long dayStartTime) {
        this.limitMaxTime = dayStartTime;
        // Clamping needs a positive limit and a set current time; a current time past the limit
        // day moves to that day's last millisecond.
        if (limitMaxTime > 0 && currentTimeMillSec != NO_TIME && currentTimeMillSec > getMaxTime()) {
            setCurrentTimeMillSec(getMaxTime());
        }
    }

    private long getMaxTime() {
        // Last millisecond of the limit day: a day start S gives S + 86,399,999.
        return limitMaxTime + ONE_DAY - 1;
    }

    /**
     * Time at the left edge of the ruler.
     */
    public long getLeftTime() {
        return pixelToTime(0);
    }

    /**
     * Time at the right edge of the ruler.
     */
    public long getRightTime() {
        return pixelToTime(getWidth());
    }

    @Override
    protected void scrollTickMarks(float dx, boolean invalidate) {
        super.scrollTickMarks(dx, invalidate);
        // After the base scroll, a current time past the limit day rebuilds the marks around the
        // pivot at the limit, so a drag cannot carry the ruler beyond it.
        if (limitMaxTime > 0 && currentTimeMillSec > getMaxTime()) {
            buildTickMarks(rulerPivot, getMaxTime(), tickStep);
            invalidate();
        }
    }

    @Override
    protected void drawExtras(Canvas canvas, List<TickMark> tickMarkList) {
        // timeToX reads the first tick mark, so with fewer than two marks nothing extra is drawn.
        if (tickMarkList.size() < 2) {
            return;
        }
        long leftTime = getLeftTime();
        long rightTime = getRightTime();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        for (PVRTimeItem item : videoItems) {
            drawItem(canvas, item, leftTime, rightTime, top, bottom, videoPaint);
        }
        // Drawn after all the items so its highlight covers its own band.
        if (null != currentItem) {
            drawItem(canvas, currentItem, leftTime, rightTime, top, bottom, currentItemPaint);
        }
        // Marks start one fifth of the height above the bottom: top 0 and bottom 100 give 80.
        float markTop = bottom - (bottom - top) / 5;
        for (long time : markTimes) {
            if (time >= leftTime && time <= rightTime) {
                float x = timeToX(time);
                canvas.drawLine(x, markTop, x, bottom, markPaint);
            }
        }
    }

    private void drawItem(Canvas canvas, PVRTimeItem item, long leftTime, long rightTime, float top, float bottom, Paint paint) {
        // Items wholly off screen are skipped; the rest are clipped to the visible times, and a
        // band is at least one pixel wide so very short items stay visible.
        if (item.getEndTime() < leftTime || item.getStartTime() > rightTime) {
            return;
        }
        float left = timeToX(Math.max(item.getStartTime(), leftTime));
        float right = timeToX(Math.min(item.getEndTime(), rightTime));
        canvas.drawRect(left, top, Math.max(left + 1, right), bottom, paint);
    }

    private float timeToX(long timeMillSec) {
        TickMark first = tickMarks.get(0);
        long step = timeScaleProvider.getCurrentLevel().getStepMillSec();
        // Linear map from the first mark at tickStep pixels per level step: with 50 pixels per
        // step of 60,000 ms, a time 90,000 ms after the first mark lands 75 pixels to its right.
        return first.getX() + (timeMillSec - first.getTimeMillSec()) * tickStep / step;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super.onDraw so the pivot line stays on top of everything the base drawing
        // paints.
        canvas.drawLine(rulerPivot, 0, rulerPivot, getHeight(), pivotPaint);
    }
}
