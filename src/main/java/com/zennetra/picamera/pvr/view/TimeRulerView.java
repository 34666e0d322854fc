/*
 * Draws a horizontal time ruler from a list of pooled tick marks, each holding a time, an x
 * position and a level, and turns touch gestures into changes of the time under a pivot x.
 * onMeasure resolves the pivot pixel and builds marks around the current time. Dragging and
 * flinging shift the marks and fill in new ones at the edge. Pinching changes tickStep, the pixels
 * per level step, and rebuilds the marks. Lifting the finger clamps tickStep or switches level
 * through the LevelNavigator. Each change re-derives the pivot time from the nearest mark and
 * reports it to listeners, and the touch seek helper reports the start and end of each seek.
 */
package com.zennetra.picamera.pvr.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

import androidx.core.util.Pools;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.RectPool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;
import java.util.TimeZone;

/**
 * Subclasses hook in through drawExtras, onTimeChanged, onFlingEnd, onTickStepChanged and
 * onTickStepSwitched; onMeasure sizes the marks from the view height only when the runtime class
 * is exactly this one.
 */
public class TimeRulerView extends View {

    private static final String TAG = TimeRulerView.class.getSimpleName();
    /**
     * Extra slots added on top of the screen-size capacity of the tick mark pool.
     */
    protected static final int DEFAULT_POOL_SIZE = 10;
    /**
     * Same sentinel that currentTimeMillSec starts with; onMeasure compares against Long.MIN_VALUE
     * directly to detect that no time has been set.
     */
    public static final long NO_TIME = Long.MIN_VALUE;

    /**
     * Pivot modes are negative so that updateRulerPivot can tell them apart from a non-negative
     * pixel position.
     */
    public static final int PIVOT_START = -1;
    public static final int PIVOT_CENTER = -2;
    public static final int PIVOT_END = -3;

    /**
     * Small marks use the literal level 3, both in DefaultTimeScale and in drawTickLines.
     */
    public static final int TICK_LEVEL_NONE = 0;
    public static final int TICK_LEVEL_LARGE = 1;
    public static final int TICK_LEVEL_MEDIUM = 2;

    public interface ZoomListener {
        void onZoomStart(long startTime);
        void onZoomEnd(long endTime);
    }

    public interface TimeChangeListener {
        void onTimeChanged(long millSec);
    }

    public interface TickLevelListener {
        void onTickStepChanged(TickLevel currentScale, float oldTickStep);
        void onTickStepSwitched(TickLevel oldScale, float oldTickStep, TickLevel newScale);
    }

    public interface TouchSeekListener {
        void onTouchSeekFinished(long millSec, ScrollState scrollState);
        void onTouchSeekStarted(long millSec);
        void onTouchSeekCancelled();
    }

    public static final int LAYOUT_CENTER = 0;
    public static final int LAYOUT_TOP = 1;

    /**
     * Values are single bits, but touchMode is always assigned exactly one of them rather than a
     * combination.
     */
    protected static final int TOUCH_NONE = 0;
    protected static final int TOUCH_DRAG = 0x01;
    protected static final int TOUCH_ZOOM = 0x02;
    protected static final int TOUCH_FLING = 0x04;

    /**
     * ZOOM_BY_PIVOT keeps the time under rulerPivot fixed while zooming; ZOOM_BY_TOUCH anchors
     * rebuilds at the fingers through zoomTouchPoints and zoomPivotPoint.
     */
    protected static final int ZOOM_BY_PIVOT = 0;
    protected static final int ZOOM_BY_TOUCH = 1;

    /**
     * Orders marks by ascending time, which is also ascending x because x grows with time; the
     * fill loops and pixelToTime rely on the first and last elements being the extremes.
     */
    protected static Comparator<TickMark> TICK_COMPARATOR = new Comparator<TickMark>() {
        @Override
        public int compare(TickMark o1, TickMark o2) {
            return (int) (o1.getTimeMillSec() - o2.getTimeMillSec());
        }
    };

    /**
     * Fallback level with a fixed 5 minute step, snapping to the nearest whole minute, and levels
     * chosen by divisibility of the raw millisecond value passed in.
     */
    protected static class DefaultTimeScale implements TickLevel {

        @Override
        public long getStepMillSec() {
            return 300000;  // default 5 min.
        }

        @Override
        public long snapTime(long millSec) {
            // Rounds to the nearest minute with halves going up: 90000 becomes
            // (120000/60000)*60000 = 120000, while 89999 becomes 60000.
            long step = 60000;
            return (millSec + step/2)/step * step;
        }

        @Override
        public int getLevel(long millSec) {
            // One hour of milliseconds gives a large mark and half an hour gives a medium mark;
            // for example 5400000 is not a whole hour but is three half hours, so it is medium.
            if (0 == millSec % 3600000L) {
                return TICK_LEVEL_LARGE;
            } else if (0 == millSec % 1800000L) {
                return TICK_LEVEL_MEDIUM;
            } else {
                // small mark
                return 3;
            }
        }
    }

    /**
     * Single-level navigator: both switch methods report failure, so snapZoomToBounds can only
     * clamp tickStep and never changes level.
     */
    private static class DefaultTimeScaleProvider implements LevelNavigator {
        private TickLevel timeScale = null;

        public DefaultTimeScaleProvider() {
            timeScale = new TimeRulerView.DefaultTimeScale();
        }

        @Override
        public boolean switchToCoarserLevel() {
            return false;
        }

        @Override
        public boolean switchToFinerLevel() {
            return false;
        }

        @Override
        public TickLevel getCurrentLevel() {
            return timeScale;
        }
    }

    /**
     * Long.MIN_VALUE until a time is set or derived; updateTimeFromPivot overwrites it whenever
     * the pivot time changes.
     */
    protected long currentTimeMillSec = Long.MIN_VALUE;
    protected volatile float lastTouchX = 0.0f;

    /**
     * Marks cover the range from 0 to the measured width, kept sorted by time; buildTickMarks,
     * scrollTickMarks and recycleOffscreenTickMarks maintain this.
     */
    protected List<TickMark> tickMarks = new ArrayList<>();
    /**
     * Scratch stack so that marks are removed only after the scan over tickMarks has finished.
     */
    protected Stack<TickMark> pendingRecycle = new Stack<>();

    protected int largestMarkHeight = 0;
    protected int middleMarkHeight = 0;
    protected int smallMarkHeight = 0;

    /**
     * Selects how updateMarkPositions places the top of each mark: LAYOUT_CENTER, LAYOUT_TOP, or 2
     * for bottom alignment.
     */
    protected int markLayoutMode = LAYOUT_CENTER;
    protected int largestMarkY = 0;
    protected int middleMarkY = 0;
    protected int smallMarkY = 0;

    /**
     * Either a non-negative pixel offset or one of the PIVOT_* constants; rulerPivot holds the
     * resolved pixel x.
     */
    protected int rulerPivotPosition = PIVOT_CENTER;
    protected int rulerPivot = 0;

    /**
     * Last time reported to listeners; updateTimeFromPivot notifies only when the new value
     * differs from it.
     */
    protected long lastTimeMillSec = 0;

    protected TouchSeekHelper seekHelper = new TouchSeekHelper();
    protected ScrollAccumulator scrollAccumulator = new ScrollAccumulator();
    protected ZoomListener zoomListener = null;
    protected TouchSeekListener touchSeekListener = null;
    protected TimeChangeListener timeChangeListener = null;
    protected TickLevelListener tickLevelListener = null;

    protected LevelNavigator timeScaleProvider = new TimeRulerView.DefaultTimeScaleProvider();

    protected VelocityTracker velocityTracker = null;
    protected OverScroller scroller = null;
    protected int scrollStartX = 0;
    protected long lastTouchTime = 0;
    protected boolean gestureStarted = false;
    protected float lastPointerSpan = 0;
    /**
     * The two fingers captured when a zoom begins, each with its x, time and the tickStep at that
     * moment; setZoomStartPoints keeps index 0 on the left.
     */
    protected TouchPoint[] zoomTouchPoints = new TouchPoint[]{new TouchPoint(), new TouchPoint()};
    protected volatile int touchMode = TOUCH_NONE;
    protected int zoomStyle = ZOOM_BY_PIVOT;
    /**
     * Time and x that ZOOM_BY_TOUCH rebuilds are anchored to; handleDrag moves it along with the
     * finger.
     */
    protected TouchPoint zoomPivotPoint = new TouchPoint();
    /**
     * Signed sum of drag deltas since the last re-anchor; restoreToTickStep and handleDrag reset
     * it.
     */
    protected float accumulatedDrag = 0;

    protected int rulerBackgroundColor = 0xffffff00;
    /**
     * 0 fills the whole canvas, 1 fills only the padded area, and any other value draws no
     * background.
     */
    protected int rulerBackgroundStyle = 0;

    protected Paint textPaint = new Paint();

    @Deprecated
    protected Paint tickPaint = new Paint();
    protected Paint largestMarkPaint = new Paint();
    protected Paint middleMarkPaint = new Paint();
    protected Paint smallMarkPaint = new Paint();

    protected RectPool rectPool = new RectPool(3);
    protected TimeZone timeZone = TimeZone.getDefault();

    /**
     * Switch bounds trigger a level change in snapZoomToBounds, while tick bounds only clamp
     * tickStep; all are pixel sizes fixed at construction.
     */
    protected final float defaultTickStep;
    protected final int maxSwitchStep;
    protected final int minSwitchStep;
    protected final int maxTickStep;
    protected final int minTickStep;
    protected TickMarkPool tickMarkPool;
    /**
     * Current pixel distance between adjacent marks; pinching changes it and snapZoomToBounds
     * pulls it back within bounds.
     */
    protected float tickStep;

    /**
     * Reads the styled attributes by index, sizes the tick mark pool and creates the fling
     * scroller; the marks themselves are not built until onMeasure.
     */
    public TimeRulerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TimeRulerView);

        // When an attribute is absent, the step defaults to 10 px, the upper bounds to
        // Integer.MAX_VALUE and the lower bounds to 1, so by default no level switch or clamp
        // happens above 1 px.
        defaultTickStep = a.getDimensionPixelSize(17, 10);
        maxSwitchStep = a.getDimensionPixelSize(18, Integer.MAX_VALUE);
        minSwitchStep = a.getDimensionPixelSize(2, 1);
        maxTickStep = a.getDimensionPixelSize(8, Integer.MAX_VALUE);
        minTickStep = a.getDimensionPixelSize(12, 1);

        largestMarkHeight = a.getDimensionPixelSize(4, 0);
        middleMarkHeight = a.getDimensionPixelSize(10, 0);
        smallMarkHeight = a.getDimensionPixelSize(15, 0);

        markLayoutMode = a.getInt(6, LAYOUT_CENTER);
        rulerBackgroundColor = a.getColor(0, 0xffffff00);
        rulerBackgroundStyle = a.getInt(1, 0);

        // getLayoutDimension returns a pixel size or a negative layout value; updateRulerPivot
        // treats a negative value as a PIVOT_* constant and a non-negative one as a pixel x.
        if (a.hasValue(13)) {
            rulerPivotPosition = a.getLayoutDimension(13, "rulerPivotPosition");
        } else {
            rulerPivotPosition = PIVOT_CENTER;
        }

        // Tick colour defaults to opaque white and is the fallback for the three per-level paints
        // below.
        int tickColor = a.getColor(7, 0xffffffff);
        tickPaint.setColor(tickColor);

        largestMarkPaint.setColor(a.getColor(3, tickColor));
        largestMarkPaint.setStrokeWidth(a.getDimensionPixelSize(5, 2));
        middleMarkPaint.setColor(a.getColor(9, tickColor));
        middleMarkPaint.setStrokeWidth(a.getDimensionPixelSize(11, 2));
        smallMarkPaint.setColor(a.getColor(14, tickColor));
        smallMarkPaint.setStrokeWidth(a.getDimensionPixelSize(16, 2));

        a.recycle();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // One pooled mark per pixel of the larger screen dimension plus the spare slots, for
        // example 1080x1920 gives 1930.
        tickMarkPool = new TickMarkPool(Math.max(metrics.widthPixels, metrics.heightPixels) + DEFAULT_POOL_SIZE);
        tickStep = defaultTickStep;
        scroller = new OverScroller(context, new DecelerateInterpolator());
    }

    /**
     * Averages the first two pointers, so the event must carry at least two.
     */
    private void computeMidpoint(MotionEvent event, PointF outPos) {
        float x = (event.getX(0) + event.getX(1)) / 2;
        float y = (event.getY(0) + event.getY(1)) / 2;
        outPos.set(x, y);
    }

    /**
     * Euclidean distance between pointers 0 and 1; fingers at (0,0) and (3,4) give 5.
     */
    private float computePointerSpan(MotionEvent event) {
        float xSpan = event.getX(0) - event.getX(1);
        float ySpan = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(xSpan * xSpan + ySpan * ySpan);
    }

    private void initVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
    }

    /**
     * Needs the measured width, so it is only meaningful after measurement; for example, width
     * 1080 with PIVOT_CENTER gives 540. A negative value other than the three constants leaves
     * rulerPivot unchanged.
     */
    private void updateRulerPivot() {
        if (rulerPivotPosition >= 0) {
            rulerPivot = rulerPivotPosition;
            return;
        }
        int width = getMeasuredWidth();
        int pivot = width;
        switch (rulerPivotPosition) {
            case PIVOT_START:
                pivot = 0;
                break;
            case PIVOT_CENTER:
                pivot = width / 2;
                break;
            case PIVOT_END:
                pivot = width;
                break;
            default:
                return;
        }
        rulerPivot = pivot;
    }

    /**
     * In center mode, height 100 with 10 px padding top and bottom and a 40 px mark gives
     * (80-40)/2+10 = 30, so the line spans 30 to 70. Mode 2 bottom-aligns each mark on height
     * minus paddingBottom, clamped to the padded area; the same numbers give 90-40 = 50. Unknown
     * modes keep the previous values.
     */
    private void updateMarkPositions() {
        if (LAYOUT_CENTER == markLayoutMode) {
            int vCenterInterval = getMeasuredHeight() - (getPaddingTop() + getPaddingBottom());
            int paddingTop = getPaddingTop();
            largestMarkY = Math.max(0, (vCenterInterval - largestMarkHeight)/2 + paddingTop);
            middleMarkY = Math.max(0, (vCenterInterval - middleMarkHeight)/2 + paddingTop);
            smallMarkY = Math.max(0, (vCenterInterval - smallMarkHeight)/2 + paddingTop);
        } else if (LAYOUT_TOP == markLayoutMode) {
            int y = getPaddingTop();
            smallMarkY = y;
            middleMarkY = y;
            largestMarkY = y;
        } else if (2 == markLayoutMode) {
            int vInterval = getMeasuredHeight() - (getPaddingTop() + getPaddingBottom());
            int paddingTop = getPaddingTop();
            int paddingBottom = getMeasuredHeight() - getPaddingBottom();
            int extraStart = vInterval + paddingTop;
            largestMarkY = Math.max(paddingTop, Math.min(paddingBottom, extraStart - largestMarkHeight));
            middleMarkY = Math.max(paddingTop, Math.min(paddingBottom, extraStart - middleMarkHeight));
            smallMarkY = Math.max(paddingTop, Math.min(paddingBottom, extraStart - smallMarkHeight));
        }
    }

    /**
     * Interpolates from the mark closest to rulerPivot: with a 300000 ms step, tickStep 10 and the
     * nearest mark at x 537 for time T, a pivot at 540 gives T + 3*300000/10 = T + 90000. It sets
     * currentTimeMillSec and notifies the hook and the listener only on change.
     */
    private void updateTimeFromPivot() {
        if (tickMarks.isEmpty()) {
            return;
        }
        TickMark found = tickMarks.get(0);
        int size = tickMarks.size();
        for (int i = 1; i < size; i++) {
            TickMark tickMark = tickMarks.get(i);
            if (Math.abs(tickMark.getX() - rulerPivot) < Math.abs(found.getX() - rulerPivot)) {
                found = tickMark;
            }
        }
        TickLevel scale = timeScaleProvider.getCurrentLevel();
        float startX = rulerPivot - found.getX();
        long step = (long) (scale.getStepMillSec() * startX / tickStep);
        long time = found.getTimeMillSec()+ step;
        // During any drag, zoom or fling, the time is snapped by the level, so the default scale
        // reports whole minutes; when idle the raw interpolated value is kept.
        if (TOUCH_NONE != touchMode) {
            time = scale.snapTime(time);
        }
        if (time != lastTimeMillSec) {
            lastTimeMillSec = time;
            currentTimeMillSec = time;
            onTimeChanged(lastTimeMillSec);
            if (null != timeChangeListener) {
                timeChangeListener.onTimeChanged(lastTimeMillSec);
            }
        }
    }

    /**
     * Runs on finger up. A tickStep at or below minSwitchStep asks for a coarser level, and one at
     * or above maxSwitchStep asks for a finer level; a successful switch resets the step to
     * defaultTickStep and returns true. Otherwise tickStep is clamped into the min and max tick
     * range without a level change.
     */
    private boolean snapZoomToBounds() {
        if (tickStep <= minSwitchStep) {
            TickLevel oldScale = timeScaleProvider.getCurrentLevel();
            boolean found = timeScaleProvider.switchToCoarserLevel();
            if (found) {
                TickLevel newScale = timeScaleProvider.getCurrentLevel();
                float oldTickStep = tickStep;
                // The listener is told before the rebuild, so it still sees the old tickStep and
                // the old marks; the hook runs afterwards.
                notifyTickStepSwitched(oldScale, oldTickStep, newScale);
                restoreToTickStep(defaultTickStep);
                onTickStepSwitched(oldScale, oldTickStep, newScale);
                return true;
            }
        }
        if (tickStep >= maxSwitchStep) {
            TickLevel oldScale = timeScaleProvider.getCurrentLevel();
            boolean found = timeScaleProvider.switchToFinerLevel();
            if (found) {
                TickLevel newScale = timeScaleProvider.getCurrentLevel();
                float oldTickStep = tickStep;
                notifyTickStepSwitched(oldScale, oldTickStep, newScale);
                restoreToTickStep(defaultTickStep);
                onTickStepSwitched(oldScale, oldTickStep, newScale);
                return true;
            }
        }
        if (tickStep > maxTickStep) {
            TickLevel currentScale = timeScaleProvider.getCurrentLevel();
            float oldTickStep = tickStep;
            notifyTickStepChanged(currentScale, oldTickStep);
            restoreToTickStep(maxTickStep);
            onTickStepChanged(currentScale, oldTickStep);
        } else if (tickStep < minTickStep) {
            TickLevel currentScale = timeScaleProvider.getCurrentLevel();
            float oldTickStep = tickStep;
            notifyTickStepChanged(currentScale, oldTickStep);
            restoreToTickStep(minTickStep);
            onTickStepChanged(currentScale, oldTickStep);
        }
        return false;
    }

    /**
     * Recycles the tracker and clears the field so that initVelocityTracker obtains a fresh one on
     * the next touch down.
     */
    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Converts a duration into pixels at the current level and zoom: 600000 ms with a 300000 ms
     * step and tickStep 10 gives 20 px.
     */
    public int timeToPixels(long timeMillSec) {
        TickLevel currentScale = timeScaleProvider.getCurrentLevel();
        float tickStep = this.tickStep;
        return timeToPixelsWithScale(currentScale, tickStep, timeMillSec);
    }

    /**
     * Throws IllegalStateException off the main thread; negative times map to 0, and the result is
     * truncated to an int.
     */
    public int timeToPixelsWithScale(TickLevel tickLevel, float dimenStep, long timeMillSec) {

        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("computeTimeMillSecToDimen must be call on main thread");
        }
        if (timeMillSec < 0) return 0;

        long millSec = tickLevel.getStepMillSec();
        return (int)(dimenStep * timeMillSec / millSec);
    }

    /**
     * Linear interpolation across the first and last marks. With the first mark at x 0 for time T0
     * and the last at x 100 for T0+3000000, pixel 50 gives T0+1500000. Returns 0 with fewer than
     * two marks.
     */
    protected long pixelToTime(float pixelX) {
        if (tickMarks.size() < 2) {
            return 0;
        }
        TickMark first = tickMarks.get(0);
        TickMark last = tickMarks.get(tickMarks.size() - 1);
        float offsetX = pixelX - first.getX();
        float interval = last.getX() - first.getX();
        long intervalTime = last.getTimeMillSec() - first.getTimeMillSec();
        float available = offsetX * intervalTime / interval;
        return first.getTimeMillSec() + (long)available;
    }

    /**
     * Steps a pooled copy of the anchor forward by one level step and tickStep per loop until it
     * lies right of the anchor and has the requested level. The result is not added to tickMarks.
     */
    protected TickMark findNextTickMark(TickMark anchor, int level) {
        float anchorX = anchor.getX();
        TickMark nextMark = tickMarkPool.obtainTickMark();
        nextMark.setTimeZone(timeZone);
        nextMark.copyFrom(anchor);

        TickLevel scale = timeScaleProvider.getCurrentLevel();
        long step = scale.getStepMillSec();
        while (nextMark.getX() <= anchorX || nextMark.getLevel() != level) {
            long newTime = nextMark.getTimeMillSec() + step;
            nextMark.setTimeMillSec(newTime);
            nextMark.setLevel(scale.getLevel(nextMark.getTimeMillSec()));
            nextMark.setX(nextMark.getX() + tickStep);
        }
        return nextMark;
    }

    /**
     * Called from computeScroll. Each frame applies the scroller's x change since the previous
     * frame, then postInvalidate schedules another draw and therefore another computeScroll. When
     * the scroller finishes, the mode returns to none and the pending seek is finished.
     */
    protected void updateFlingScroll() {
        if (TOUCH_FLING == touchMode) {
            if (scroller.computeScrollOffset()) {
                float dx = scroller.getCurrX() - scrollStartX;
                scrollAccumulator.add(dx);
                scrollTickMarks(dx, false);
                scrollStartX = scroller.getCurrX();
                postInvalidate();
            } else {
                touchMode = TOUCH_NONE;
                seekHelper.finishSeek(currentTimeMillSec);
                onFlingEnd();
                invalidate();
            }
        }
    }

    protected void onFlingEnd() {

    }

    /**
     * Recycles all current marks, then lays out marks leftwards from the step boundary at or
     * before startTime and rightwards from the next boundary, covering 0 to the measured width.
     * With a 300000 ms step, dimenStep 10, startTime 1020000 and startPivot 540, the remainder is
     * 120000, so 900000 sits at 536 and 1200000 at 546.
     */
    protected void buildTickMarks(float startPivot, long startTime, float dimenStep) {
        tickMarkPool.recycleAll(tickMarks);

        TickLevel scale = timeScaleProvider.getCurrentLevel();
        long step = scale.getStepMillSec();
        long remainderMillSec = startTime % step;
        float pivotX = startPivot - remainderMillSec * dimenStep / step;
        long creatingTime = startTime - remainderMillSec;
        float creatingX = pivotX;
        while (creatingX >= 0) {
            TickMark tickMark = tickMarkPool.obtainTickMark();
            tickMark.setTimeZone(timeZone);
            tickMark.setTimeMillSec(creatingTime);
            tickMark.setX(creatingX);
            tickMark.setLevel(scale.getLevel(creatingTime));
            tickMarks.add(tickMark);

            creatingTime -= step;
            creatingX -= dimenStep;
        }

        creatingTime = startTime + step - remainderMillSec;
        creatingX = startPivot + (step - remainderMillSec) * dimenStep / step;
        int measuredWidth = getMeasuredWidth();
        while (creatingX <= measuredWidth) {
            TickMark tickMark = tickMarkPool.obtainTickMark();
            tickMark.setTimeZone(timeZone);
            tickMark.setTimeMillSec(creatingTime);
            tickMark.setLevel(scale.getLevel(creatingTime));
            tickMark.setX(creatingX);
            tickMarks.add(tickMark);

            creatingTime += step;
            creatingX += dimenStep;
        }

        // The left run was added in descending time, so sorting restores ascending order before
        // the pivot time is derived from it.
        Collections.sort(tickMarks, TICK_COMPARATOR);
        updateTimeFromPivot();
    }

    /**
     * Shifts every mark by dx and fills the gap opened on the side the content moved away from,
     * one tickStep apart. For example, dx 25 that leaves the first mark at 30 adds marks at 20, 10
     * and 0. Marks pushed past either edge are then recycled and the pivot time is updated. With
     * fewer than two marks nothing moves at all.
     */
    protected void scrollTickMarks(float dx, boolean invalidate) {
        if (tickMarks.size() < 2) {
            return;
        }

        for (TickMark tickMark: tickMarks) {
            tickMark.offsetX(dx);
        }

        TickLevel scale = timeScaleProvider.getCurrentLevel();
        long step = scale.getStepMillSec();
        float paddingX = tickStep;
        if (dx > 0) {
            TickMark first = tickMarks.get(0);
            float available = first.getX() - 0;
            while (available > 0) {
                TickMark tickMark = tickMarkPool.obtainTickMark();
                tickMark.setTimeZone(timeZone);
                tickMark.setTimeMillSec(first.getTimeMillSec() - step);
                tickMark.setX(first.getX() - paddingX);
                tickMark.setLevel(scale.getLevel(tickMark.getTimeMillSec()));
                tickMarks.add(0, tickMark);

                available -= paddingX;
                first = tickMark;
            }
        } else {
            TickMark last = tickMarks.get(tickMarks.size() - 1);
            float available = last.getX() - getMeasuredWidth();
            while (available < 0) {
                TickMark tickMark = tickMarkPool.obtainTickMark();
                tickMark.setTimeZone(timeZone);
                tickMark.setTimeMillSec(last.getTimeMillSec() + step);
                tickMark.setX(last.getX() + paddingX);
                tickMark.setLevel(scale.getLevel(tickMark.getTimeMillSec()));
                tickMarks.add(tickMark);

                available += paddingX;
                last = tickMark;
            }
        }

        // Keeps the ascending time order that the fill loops and pixelToTime depend on.
        Collections.sort(tickMarks, TICK_COMPARATOR);
        recycleOffscreenTickMarks();
        updateTimeFromPivot();

        if (invalidate) {
            invalidate();
        }
    }

    protected void drawBackground(Canvas canvas) {
        if (0 == rulerBackgroundStyle) {
            canvas.drawColor(rulerBackgroundColor);
        } else if (1 == rulerBackgroundStyle) {
            // Save, clip and restore keep the clip to the padded rectangle from affecting the
            // ticks and labels drawn afterwards.
            int count = canvas.save();
            Rect rect = rectPool.acquire();
            rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            canvas.clipRect(rect);
            canvas.drawColor(rulerBackgroundColor);
            canvas.restoreToCount(count);
        }
    }

    /**
     * Hook drawn after the background and before the ticks, so anything drawn here sits beneath
     * the marks.
     */
    protected void drawExtras(Canvas canvas, List<TickMark> tickMarkList) {

    }

    /**
     * Draws a vertical line for each mark from its level's top y down by that level's height; a
     * level with zero height is skipped, with a warning logged on every draw.
     */
    protected void drawTickLines(Canvas canvas, List<TickMark> tickMarkList) {
        if (largestMarkHeight == 0) {
            Log.w(TAG, "drawTickMark largestMarkHeight is invalid");
        }
        if (middleMarkHeight == 0) {
            Log.w(TAG, "drawTickMark middleMarkHeight is invalid");
        }
        if (smallMarkHeight == 0) {
            Log.w(TAG, "drawTickMark smallMarkHeight is invalid");
        }
        for (TickMark tickMark: tickMarkList) {
            switch (tickMark.getLevel()) {
                case TICK_LEVEL_LARGE:
                    if (largestMarkHeight > 0) {
                        canvas.drawLine(tickMark.getX(), largestMarkY, tickMark.getX(), largestMarkY + largestMarkHeight, largestMarkPaint);
                    }
                    break;
                case TICK_LEVEL_MEDIUM:
                    if (middleMarkHeight > 0) {
                        canvas.drawLine(tickMark.getX(), middleMarkY, tickMark.getX(), middleMarkY + middleMarkHeight, middleMarkPaint);
                    }
                    break;
                case 3:
                    if (smallMarkHeight > 0) {
                        canvas.drawLine(tickMark.getX(), smallMarkY, tickMark.getX(), smallMarkY + smallMarkHeight, smallMarkPaint);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only large marks get labels, drawn with their baseline 2 px below the bottom of the largest
     * mark at the mark's x.
     */
    protected void drawTimeLabels(Canvas canvas, List<TickMark> tickMarkList) {

        float textY = largestMarkY + largestMarkHeight + 2;
        for (TickMark tickMark: tickMarkList) {
            if (TICK_LEVEL_LARGE == tickMark.getLevel()) {
                canvas.drawText(tickMark.getLabel(), tickMark.getX(), textY, textPaint);
            }
        }
    }

    /**
     * Captures the finger start points at the current tickStep and notifies the zoom start only
     * when entering zoom mode, so re-entering while already zooming only re-anchors.
     */
    protected void beginZoom(MotionEvent event) {
        setZoomStartPoints(event, tickStep);
        if (TOUCH_ZOOM != touchMode) {
            notifyZoomStart();
        }
        lastPointerSpan = computePointerSpan(event);
        touchMode = TOUCH_ZOOM;
        gestureStarted = true;
    }

    /**
     * Needs at least two pointers; otherwise it returns and the previous points stay. Each
     * finger's time comes from pixelToTime, and the swap keeps index 0 as the left finger.
     */
    protected void setZoomStartPoints(MotionEvent event, float tickStep) {
        if (event.getPointerCount() < zoomTouchPoints.length) {
            Log.w(TAG, "setStartTickPoints event.getPointerCount(): " + event.getPointerCount() + " too less");
            return;
        }
        for (int i=0; i<zoomTouchPoints.length; i++) {
            zoomTouchPoints[i].setX(event.getX(i));
            zoomTouchPoints[i].setY(event.getY(i));
            zoomTouchPoints[i].setTickStep(tickStep);
            zoomTouchPoints[i].setTimeMillSec(pixelToTime (event.getX(i)));
        }
        if (zoomTouchPoints[0].getX() > zoomTouchPoints[1].getX()) {
            TouchPoint temp = zoomTouchPoints[0];
            zoomTouchPoints[0] = zoomTouchPoints[1];
            zoomTouchPoints[1] = temp;
        }
    }

    protected void notifyTickStepChanged(TickLevel currentScale, float oldTickStep) {
        if (null != tickLevelListener) {
            tickLevelListener.onTickStepChanged(currentScale, oldTickStep);
        }
    }

    public boolean isTouchSeeking() {
        return seekHelper.isSeeking();
    }

    /**
     * Fires only when the level object actually changed.
     */
    protected void notifyTickStepSwitched(TickLevel fromScale, float fromTickStep, TickLevel toScale) {
        if (null != tickLevelListener && fromScale != toScale) {
            tickLevelListener.onTickStepSwitched(fromScale, fromTickStep, toScale);
        }
    }

    /**
     * Mirror of findNextTickMark: walks backwards until the mark lies left of the anchor and has
     * the requested level.
     */
    protected TickMark findPrevTickMark(TickMark anchor, int level) {
        float anchorX = anchor.getX();
        TickMark nextMark = tickMarkPool.obtainTickMark();
        nextMark.setTimeZone(timeZone);
        nextMark.copyFrom(anchor);

        TickLevel scale = timeScaleProvider.getCurrentLevel();
        long step = scale.getStepMillSec();
        while (nextMark.getX() >= anchorX || nextMark.getLevel() != level) {
            long newTime = nextMark.getTimeMillSec() - step;
            nextMark.setTimeMillSec(newTime);
            nextMark.setLevel(scale.getLevel(nextMark.getTimeMillSec()));
            nextMark.setX(nextMark.getX() - tickStep);
        }
        return nextMark;
    }

    /**
     * gestureStarted stays true from beginZoom, so the next handleDrag re-anchors lastTouchX
     * instead of jumping by the distance between fingers.
     */
    protected void switchZoomToDrag() {
        if (TOUCH_DRAG != touchMode) {
            if (TOUCH_ZOOM == touchMode) {
                notifyZoomEnd();
            }
        }
        touchMode = TOUCH_DRAG;
    }

    /**
     * Moving the seek anchor to the time after the zoom makes finishSeek judge only the drag that
     * follows, not the zoom itself.
     */
    protected void notifyZoomEnd() {
        seekHelper.setSeekAnchor(currentTimeMillSec);
        scrollAccumulator.reset();
        if (null != zoomListener) {
            zoomListener.onZoomEnd(getCurrentTimeMillSec());
        }
    }

    protected void notifyZoomStart() {
        scrollAccumulator.reset();
        if (null != zoomListener) {
            zoomListener.onZoomStart(getCurrentTimeMillSec());
        }
    }

    public long getCurrentTimeMillSec() {
        return currentTimeMillSec;
    }

    protected long getDefaultCurrentTimeMillSec() {
        return System.currentTimeMillis();
    }

    /**
     * Sets tickStep and rebuilds around the touch pivot or the ruler pivot; an unknown zoomStyle
     * changes tickStep but leaves the marks stale and skips the redraw.
     */
    protected void restoreToTickStep(float defaultStep) {
        accumulatedDrag = 0;
        tickStep = defaultStep;
        if (ZOOM_BY_TOUCH == zoomStyle) {
            buildTickMarks(zoomPivotPoint.getX(), zoomPivotPoint.getTimeMillSec(), tickStep);
        } else if (ZOOM_BY_PIVOT == zoomStyle) {
            buildTickMarks(rulerPivot, currentTimeMillSec, defaultStep);
        } else {
            Log.w(TAG, "restoreToTickStep unhandle zoomStyle: " + zoomStyle);
            return;
        }
        invalidate();
    }

    /**
     * Overrides should call super so that the scroll accumulator is still cleared after a step
     * change.
     */
    protected void onTickStepChanged(TickLevel currentScale, float oldTickStep) {
        scrollAccumulator.reset();
    }
    protected void onTickStepSwitched(TickLevel oldScale, float oldTickStep, TickLevel newScale) {
        scrollAccumulator.reset();
    }

    public boolean isZooming() {
        return TOUCH_ZOOM == touchMode;
    }

    protected void onTimeChanged(long millSec) {

    }

    public int getTouchMode() {
        return touchMode;
    }

    /**
     * Collects the marks first and removes them afterwards, because removing inside the indexed
     * loop would skip the element after each removal.
     */
    protected void recycleOffscreenTickMarks() {
        int measuredWidth = getMeasuredWidth();
        for (int i=0; i<tickMarks.size(); i++) {
            TickMark tickMark = tickMarks.get(i);
            if (tickMark.getX() < 0 || tickMark.getX() > measuredWidth) {
                pendingRecycle.add(tickMark);
            }
        }
        while (!pendingRecycle.isEmpty()) {
            TickMark tickMark = pendingRecycle.pop();
            tickMarks.remove(tickMark);
            tickMarkPool.recycleTickMark(tickMark);
        }
    }

    /**
     * The stored points are ordered left to right, so startSpan is zero only when they were never
     * captured properly, and zoom begins again. Span changes of 1 px or less are ignored as
     * jitter. The new step scales with horizontal finger distance: a start step of 10 with fingers
     * 200 px apart that are now 300 px apart gives 15, with a floor of 1.
     */
    protected boolean handleZoom(MotionEvent event) {
        gestureStarted = true;
        float startSpan = zoomTouchPoints[0].getX() - zoomTouchPoints[1].getX();
        if (0 == startSpan) {
            beginZoom(event);
            return true;
        }

        float lastSpan = lastPointerSpan;
        float currentSpan = computePointerSpan(event);
        lastPointerSpan = currentSpan;
        if ( Math.abs(currentSpan - lastSpan) <= 1) {
            return true;
        }

        tickStep = Math.max(1, zoomTouchPoints[0].getTickStep() * Math.abs(event.getX(0) - event.getX(1)) / Math.abs(zoomTouchPoints[0].getX() - zoomTouchPoints[1].getX()));

        float startPivot;
        long startTime;
        if (ZOOM_BY_TOUCH == zoomStyle) {
            startPivot = Math.min(event.getX(0), event.getX(1));
            startTime = zoomTouchPoints[0].getTimeMillSec();
        } else if (ZOOM_BY_PIVOT == zoomStyle) {
            startPivot = rulerPivot;
            startTime = currentTimeMillSec;
        } else {
            Log.w(TAG, "processTouchZoom unhandle zoomStyle: " + zoomStyle);
            return true;
        }

        buildTickMarks(startPivot, startTime, tickStep);
        invalidate();
        return true;
    }

    /**
     * Moves in any mode other than zoom or drag are consumed without effect.
     */
    protected boolean dispatchTouchMove(MotionEvent event) {
        if (touchMode == TOUCH_ZOOM) {
            return handleZoom(event);
        } else if (touchMode == TOUCH_DRAG){
            return handleDrag(event);
        }
        return true;
    }

    /**
     * The first move after a gesture start only re-anchors: it clears the velocity, moves the
     * touch pivot to the middle of the start fingers and records the x and time. Later moves
     * scroll by the x delta. Under ZOOM_BY_TOUCH, a net rightward drag beyond defaultTickStep
     * moves the pivot point to the finger.
     */
    protected boolean handleDrag(MotionEvent event) {
        if (gestureStarted) {
            velocityTracker.clear();
            if (ZOOM_BY_TOUCH == zoomStyle) {
                float anchorX = (zoomTouchPoints[0].getX() + zoomTouchPoints[1].getX()) / 2;
                long anchorTime = (zoomTouchPoints[0].getTimeMillSec() + zoomTouchPoints[1].getTimeMillSec()) / 2;
                zoomPivotPoint.setX(anchorX);
                zoomPivotPoint.setTimeMillSec(anchorTime);
            }
            accumulatedDrag = 0;
            gestureStarted = false;
            lastTouchX = event.getX();
            // lastTouchTime is set only here, so the fling test in ACTION_UP measures the time
            // since this re-anchor; it stays 0 if no re-anchor has happened.
            lastTouchTime = System.currentTimeMillis();
        } else {
            float dx = event.getX() - lastTouchX;
            accumulatedDrag += dx;

            float deltaX = event.getX() - lastTouchX;
            scrollAccumulator.add(deltaX);
            scrollTickMarks(deltaX, true);
            lastTouchX = event.getX();
            if (ZOOM_BY_TOUCH == zoomStyle && accumulatedDrag > defaultTickStep) {
                zoomPivotPoint.setX(event.getX());
                zoomPivotPoint.setTimeMillSec(pixelToTime(event.getX()));
            }
        }
        return true;
    }

    /**
     * ACTION_DOWN starts a drag and a seek. A second finger starts a zoom. ACTION_POINTER_UP still
     * counts the leaving pointer, so lifting one of two fingers re-anchors the zoom, and the
     * following single-pointer move switches to drag. ACTION_UP clamps the zoom and either flings
     * or finishes the seek.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:

                initVelocityTracker();
                velocityTracker.addMovement(event);

                gestureStarted = false;
                touchMode = TOUCH_DRAG;
                lastTouchX = event.getX();
                seekHelper.beginSeek(currentTimeMillSec);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() > 1) {
                    beginZoom(event);
                } else {
                    touchMode = TOUCH_DRAG;
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (event.getPointerCount() > 1) {
                    beginZoom(event);
                } else {
                    switchZoomToDrag();
                }
                lastTouchX = event.getX();
                return true;
            case MotionEvent.ACTION_CANCEL:
                gestureStarted = false;
                touchMode = TOUCH_NONE;
                seekHelper.finishSeek(currentTimeMillSec);
                releaseVelocityTracker();
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                if (touchMode == TOUCH_ZOOM && 1 == event.getPointerCount()) {
                    switchZoomToDrag();
                    return true;
                }

                velocityTracker.addMovement(event);
                return dispatchTouchMove(event);
            case MotionEvent.ACTION_UP:
                snapZoomToBounds();
                gestureStarted = false;
                touchMode = TOUCH_NONE;
                lastTouchX = event.getX();

                // Velocity is in pixels per second; a fast enough release scrolls 7/9 of the width
                // in its direction over 400 ms, for example 700 px on a 900 px view.
                velocityTracker.computeCurrentVelocity(1000);
                float xVelocity = velocityTracker.getXVelocity();
                if (System.currentTimeMillis() - lastTouchTime > 1000 && Math.abs(xVelocity) > 1200) {
                    int fromX = 0;
                    int toX = xVelocity > 0 ? 1 : -1;
                    toX = toX * getWidth() * 7 / 9;
                    scrollStartX = fromX;
                    touchMode = TOUCH_FLING;
                    scroller.startScroll(0, 0, toX, 0, 400);
                    invalidate();
                } else {
                    // A flinging release finishes its seek in updateFlingScroll instead of here.
                    seekHelper.finishSeek(currentTimeMillSec);
                }
                releaseVelocityTracker();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Drives the fling: each redraw computes the next scroller frame.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        updateFlingScroll();
    }

    /**
     * Layers are drawn in order: background, subclass extras, tick lines, labels.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        Logger.debug(TAG, "tickMarkList size: " + tickMarks.size());
        drawBackground(canvas);
        drawExtras(canvas, tickMarks);
        drawTickLines(canvas, tickMarks);
        drawTimeLabels(canvas, tickMarks);
    }

    /**
     * Resolves the pivot and rebuilds the marks on every measure. With no time set, the pivot time
     * is the wall clock moved back by half a width of time: width 1000, a 300000 ms step and
     * tickStep 10 give 15000000 ms earlier, so with a centred pivot the current time lands on the
     * right edge.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateRulerPivot();

        TickLevel scale = timeScaleProvider.getCurrentLevel();
        float pivotX = rulerPivot;
        long pivotTime = getCurrentTimeMillSec();
        if (pivotTime == Long.MIN_VALUE) {
            pivotTime = getDefaultCurrentTimeMillSec();
            pivotTime = (long) (pivotTime - scale.getStepMillSec() * (getMeasuredWidth() / 2.0f) / tickStep);
        }

        // Only this exact class overrides the attribute heights with 80%, 50% and 40% of the
        // measured height; subclasses keep the attribute values.
        if (TextUtils.equals(this.getClass().getName(), TimeRulerView.class.getName())) {
            int measuredHeight = getMeasuredHeight();
            largestMarkHeight = measuredHeight * 8 / 10;
            middleMarkHeight = measuredHeight * 2 / 4;
            smallMarkHeight = measuredHeight * 4 / 10;
        }
        updateMarkPositions();

        buildTickMarks(pivotX, pivotTime, tickStep);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pooled marks on detach; the marks in tickMarks are kept.
        tickMarkPool.clearPool();
        super.onDetachedFromWindow();
    }

    /**
     * Ignores 0 and repeated values, and applies the time even during a touch seek, after only
     * logging a warning. The rebuild may report a time to listeners, and since touchMode is none,
     * that time is not snapped.
     */
    public void setCurrentTimeMillSec(long millSec) {
        Logger.debug(TAG, "millSec: " + millSec);
        if (isTouchSeeking()) {
            Logger.warn(TAG, "setCurrentTimeMillSec failed. Currently is on touch seek mode.");
        }
        if (0L == millSec) {
            Logger.warn(TAG, "setCurrentTimeMillSec failed. millSec: " + millSec);
            return;
        }

        if (currentTimeMillSec == millSec) {
            return;
        }

        float startPivot = rulerPivot;
        long startTime = millSec;
        currentTimeMillSec = startTime;
        buildTickMarks(startPivot, startTime, tickStep);
        invalidate();
    }
    public void setOnTouchZoomListener(ZoomListener zoomListener) {
        this.zoomListener = zoomListener;
    }
    public void setOnTickMarkLevelChangeListener(TickLevelListener listener) {
        this.tickLevelListener = listener;
    }
    public void setOnTimeChangeListener(TimeChangeListener listener) {
        this.timeChangeListener = listener;
    }
    public void setOnTouchSeekTimeListener(TouchSeekListener listener) {
        this.touchSeekListener = listener;
    }

    /**
     * Accepts a pixel x or a PIVOT_* constant and rebuilds at once around the current time.
     */
    public void setRulerPivotMode(int pivotMode) {
        this.rulerPivotPosition = pivotMode;
        updateRulerPivot();
        buildTickMarks(rulerPivot, currentTimeMillSec, tickStep);
        invalidate();
    }

    /**
     * Updates existing marks; buildTickMarks and the fill loops give new marks the same zone.
     */
    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
        for (TickMark tickMark: tickMarks) {
            tickMark.setTimeZone(timeZone);
        }
        invalidate();
    }

    /**
     * Fixed-capacity pool over androidx SimplePool. obtainTickMark creates a new mark when the
     * pool is empty, and a release beyond capacity is simply not kept.
     */
    protected static class TickMarkPool {

        private final Pools.Pool<TickMark> pool;

        public TickMarkPool(int maxPoolSize) {
            pool = new Pools.SimplePool<>(maxPoolSize);
        }

        public TickMark obtainTickMark() {
            TickMark tickMark = pool.acquire();
            return tickMark == null ? new TickMark() : tickMark;
        }

        public void recycleTickMark(TickMark tickMark) {
            tickMark.reset();
            pool.release(tickMark);
        }

        /**
         * Resets and releases every mark, then empties the caller's list.
         */
        public void recycleAll(List<TickMark> tickMarks) {
            for (TickMark tickMark: tickMarks) {
                recycleTickMark(tickMark);
            }
            tickMarks.clear();
        }

        public void clearPool() {
            while (null != pool.acquire());
        }
    }

    /**
     * Inner class: it reads the view's tickStep, scroll accumulator and seek listener. beginSeek
     * and finishSeek bracket each touch gesture, with a fling counted as part of it.
     */
    protected class TouchSeekHelper {

        private boolean seeking = false;
        private long seekAnchorTime = 0;

        public boolean isSeeking() {
            return seeking;
        }
        public void setSeekAnchor(long anchorTime) {
            this.seekAnchorTime = anchorTime;
        }
        /**
         * Does nothing unless a seek is open. A time within tickStep of the anchor is reported as
         * cancelled; for example, with tickStep 10, a result 5 ms from the anchor cancels. The
         * finally block clears the accumulator and the seeking flag on both paths.
         */
        public void finishSeek(long timeMillSec) {
            if (!seeking) {
                return;
            }
            try {
                if (Math.abs(seekAnchorTime - timeMillSec) < tickStep) {
                    if (null != touchSeekListener) {
                        touchSeekListener.onTouchSeekCancelled();
                    }
                    return;
                }
                ScrollState scrollState = scrollAccumulator.getScrollState();
                if (null != touchSeekListener) {
                    touchSeekListener.onTouchSeekFinished(timeMillSec, scrollState);
                }
            } finally {
                scrollAccumulator.reset();
                seeking = false;
            }
        }
        /**
         * Records the starting time as the anchor and clears the scroll accumulator, so the
         * ScrollState reported at the finish covers only this gesture.
         */
        public void beginSeek(long timeMillSec) {
            seeking = true;
            seekAnchorTime = timeMillSec;
            if (null != touchSeekListener) {
                touchSeekListener.onTouchSeekStarted(timeMillSec);
            }
            scrollAccumulator.reset();
        }
    }
}
