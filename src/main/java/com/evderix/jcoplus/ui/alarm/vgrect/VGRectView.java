/*
 * Draws a zone of up to four corners over the video and lets the user edit it by touch. Corners
 * are stored in reference space and mapped to and from view pixels through DeviceAlarmUtil's show
 * and save helpers. Corners keep the order they were placed in. orderedPoints sorts a copy by
 * angle for drawing and for getRectData, so the stored order never changes. onTouchEvent picks a
 * corner on down, moves it on move, and adds a corner on up when the finger barely moved;
 * setVideoPlaying gates both touch and drawing.
 */
package com.evderix.jcoplus.ui.alarm.vgrect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evderix.jcoplus.setting.util.DeviceAlarmUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the four-cornered zone of the area (fence) detection and lets the user set it while the
 * video plays: each tap places a corner until four are placed, and a corner can be dragged.
 * Corners are held in the device's reference space of DeviceAlarmUtil.SCREEN_MAP_WIDTH by
 * SCREEN_MAP_HEIGHT.
 */
public class VGRectView extends View {

    /**
     * Sets how close a down event must be to a corner to grab it. It is also the most a finger may
     * move between down and up and still count as a tap. Multiplied by density to get pixels, so
     * 24 dp is 48 px at density 2.
     */
    private static final float TOUCH_REACH_DP = 24f;

    /**
     * Holds corners in reference coordinates, in the order they were placed. Taps never add a
     * fifth, and setRectPoints can leave fewer than four.
     */
    private final List<Point> points = new ArrayList<>(4);
    private final Paint linePaint = new Paint();
    private final Paint fillPaint = new Paint();
    /**
     * Pixels per dp, used for stroke width, corner dot radius and touch reach.
     */
    private final float density;
    private boolean videoPlaying;
    /**
     * Index into points, not into the sorted list, of the corner being dragged, or -1 when none
     * is. It is reset on up, cancel and clearRect.
     */
    private int draggingIndex = -1;
    /**
     * Clamped view-pixel position of the last down, compared with the up position to tell a tap
     * from a drag.
     */
    private float downX;
    private float downY;

    public VGRectView(Context context) {
        this(context, null);
    }

    public VGRectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VGRectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.parseColor("#FF0000"));
        linePaint.setStrokeWidth(3 * density);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        fillPaint.setColor(Color.parseColor("#FF0000"));
        // Alpha 60 out of 255 leaves the fill about a quarter opaque, so the video shows through
        // it.
        fillPaint.setAlpha(60);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
    }

    /**
     * The zone is drawn and can be edited only while the video plays.
     */
    public void setVideoPlaying(boolean playing) {
        this.videoPlaying = playing;
        invalidate();
    }

    /**
     * Shows the zone with these corners, in reference coordinates.
     */
    public void setRectPoints(Point p0, Point p1, Point p2, Point p3) {
        points.clear();
        // Null corners are skipped, which can leave an incomplete zone; getRectData then returns
        // null, and later taps can complete it. Each point is copied, so changing the caller's
        // objects later does not move the zone.
        for (Point p : new Point[]{p0, p1, p2, p3}) {
            if (p != null) {
                points.add(new Point(p.x, p.y));
            }
        }
        invalidate();
    }

    public void clearRect() {
        points.clear();
        draggingIndex = -1;
        invalidate();
    }

    /**
     * The four corners in reference coordinates, in order around the zone, or null while fewer
     * than four are placed.
     */
    public List<Point> getRectData() {
        if (points.size() < 4) {
            return null;
        }
        List<Point> result = new ArrayList<>(4);
        // Copies again so callers cannot move the stored corners through the returned list.
        for (Point p : orderedPoints()) {
            result.add(new Point(p.x, p.y));
        }
        return result;
    }

    /**
     * Corners sorted by their angle around the centre, so the outline never crosses itself.
     */
    private List<Point> orderedPoints() {
        List<Point> ordered = new ArrayList<>(points);
        // One or two corners draw the same in any order, so they are returned as placed.
        if (ordered.size() < 3) {
            return ordered;
        }
        double cx = 0;
        double cy = 0;
        for (Point p : ordered) {
            cx += p.x;
            cy += p.y;
        }
        // The centre is the average of the corners, for example (50,50) for (0,0), (100,0),
        // (100,100) and (0,100).
        final double centerX = cx / ordered.size();
        final double centerY = cy / ordered.size();
        // Sorts ascending by atan2 angle in the range -π to π. For that square, (0,0) is about
        // -2.36, (100,0) -0.79, (100,100) 0.79 and (0,100) 2.36, giving that order around the
        // zone.
        java.util.Collections.sort(ordered, (a, b) -> Double.compare(Math.atan2(a.y - centerY, a.x - centerX),
                Math.atan2(b.y - centerY, b.x - centerX)));
        return ordered;
    }

    private float showX(int x) {
        return DeviceAlarmUtil.getShowXPosition(getWidth(), x);
    }

    private float showY(int y) {
        return DeviceAlarmUtil.getShowYPosition(getHeight(), y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws nothing while paused, with no corners, or before layout has given the view a size.
        if (!videoPlaying || points.isEmpty() || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        List<Point> ordered = orderedPoints();
        Path path = new Path();
        for (int i = 0; i < ordered.size(); i++) {
            Point p = ordered.get(i);
            if (i == 0) {
                path.moveTo(showX(p.x), showY(p.y));
            } else {
                path.lineTo(showX(p.x), showY(p.y));
            }
        }
        // Only a full four-corner zone is closed and filled; two or three corners draw just the
        // open outline.
        if (ordered.size() == 4) {
            path.close();
            canvas.drawPath(path, fillPaint);
        }
        canvas.drawPath(path, linePaint);
        for (Point p : ordered) {
            // Each corner is drawn as a translucent dot with a red rim, 5 dp in radius.
            canvas.drawCircle(showX(p.x), showY(p.y), 5 * density, fillPaint);
            canvas.drawCircle(showX(p.x), showY(p.y), 5 * density, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while inactive lets the touch go to views underneath.
        if (!videoPlaying || !isEnabled() || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        // Clamping keeps a corner dragged past the edge inside the reference space.
        float ex = Math.max(0, Math.min(event.getX(), getWidth()));
        float ey = Math.max(0, Math.min(event.getY(), getHeight()));
        Point touch = new Point(DeviceAlarmUtil.getSaveXPosition(getWidth(), (int) ex),
                DeviceAlarmUtil.getSaveYPosition(getHeight(), (int) ey));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops ancestors from taking over the gesture while a corner is placed or
                // dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                downX = ex;
                downY = ey;
                draggingIndex = -1;
                // When corners overlap, the first placed within reach wins.
                for (int i = 0; i < points.size(); i++) {
                    Point p = points.get(i);
                    if (Math.hypot(ex - showX(p.x), ey - showY(p.y)) <= TOUCH_REACH_DP * density) {
                        draggingIndex = i;
                        break;
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (draggingIndex >= 0) {
                    // Because drawing sorts by angle, dragging a corner past a neighbour reorders
                    // the outline instead of crossing it.
                    points.set(draggingIndex, touch);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                // At density 3, the finger may move up to 72 px and still count as a tap.
                boolean tap = Math.hypot(ex - downX, ey - downY) <= TOUCH_REACH_DP * density;
                // A corner is added only when no drag began, the finger barely moved, and fewer
                // than four exist. Further taps are ignored until clearRect.
                if (draggingIndex < 0 && tap && points.size() < 4) {
                    points.add(touch);
                    invalidate();
                }
                draggingIndex = -1;
                return true;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                // Cancel ends the drag without adding a corner; moves already applied stay.
                draggingIndex = -1;
                return true;
            default:
                return true;
        }
    }
}
