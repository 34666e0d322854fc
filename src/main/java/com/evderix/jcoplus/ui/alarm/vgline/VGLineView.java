package com.evderix.jcoplus.ui.alarm.vgline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evderix.jcoplus.setting.util.DeviceAlarmUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the cross-border line from A to B with its trigger arrows, and lets the user draw a new
 * line or drag its ends while the video plays. Points are held in the device's reference space of
 * DeviceAlarmUtil.SCREEN_MAP_WIDTH by SCREEN_MAP_HEIGHT: line start, line end and the two arrow
 * points, in the order the device takes them. Direction 0 and 1 point the arrow to one side of the
 * line, 2 to both (the two arrow points then coincide), as DeviceAlarmUtil.judgeDirection reads
 * them back.
 */
public class VGLineView extends View {

    private static final float TOUCH_REACH_DP = 24f;
    private static final float MIN_LINE_DP = 20f;

    private final Paint linePaint = new Paint();
    private final Paint arrowPaint = new Paint();
    private final Paint textPaint = new Paint();
    private final float density;

    private boolean videoPlaying;
    private Point lineStart;
    private Point lineEnd;
    private Point arrow1;
    private Point arrow2;
    private int direction = 2;

    /** 0 no drag, 1 dragging the start, 2 dragging the end. */
    private int dragging;

    public VGLineView(Context context) {
        this(context, null);
    }

    public VGLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VGLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.parseColor("#FF0000"));
        linePaint.setStrokeWidth(3 * density);
        linePaint.setAntiAlias(true);
        arrowPaint.setColor(Color.parseColor("#FFD700"));
        arrowPaint.setStrokeWidth(2 * density);
        arrowPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(14 * density);
        textPaint.setAntiAlias(true);
    }

    /**
     * The line is drawn and can be edited only while the video plays.
     */
    public void setVideoPlaying(boolean playing) {
        this.videoPlaying = playing;
        invalidate();
    }

    /**
     * Shows a line from start to end with the given arrow points, in reference coordinates.
     */
    public void setLine(Point start, Point end, Point arrow1, Point arrow2, int direction) {
        this.lineStart = copy(start);
        this.lineEnd = copy(end);
        this.arrow1 = copy(arrow1);
        this.arrow2 = copy(arrow2);
        this.direction = direction;
        invalidate();
    }

    public void clearLine() {
        lineStart = null;
        lineEnd = null;
        arrow1 = null;
        arrow2 = null;
        invalidate();
    }

    /**
     * Line start, line end and the two arrow points in reference coordinates, or null when no
     * complete line is drawn.
     */
    public List<Point> getRectPointList() {
        if (lineStart == null || lineEnd == null || arrow1 == null || arrow2 == null) {
            return null;
        }
        List<Point> points = new ArrayList<>(4);
        points.add(copy(lineStart));
        points.add(copy(lineEnd));
        points.add(copy(arrow1));
        points.add(copy(arrow2));
        return points;
    }

    private static Point copy(Point p) {
        return p == null ? null : new Point(p.x, p.y);
    }

    /**
     * Works out the arrow points for the current line so they keep the current direction.
     */
    private boolean updateArrows() {
        Point[] sides = sidePoints();
        if (sides == null) {
            return false;
        }
        Point side1 = sides[0];
        Point side2 = sides[1];
        if (direction != 0 && direction != 1) {
            arrow1 = side1;
            arrow2 = new Point(side1.x, side1.y);
        } else if (DeviceAlarmUtil.judgeDirection(lineStart, lineEnd, side1, side2) == direction) {
            arrow1 = side1;
            arrow2 = side2;
        } else {
            arrow1 = side2;
            arrow2 = side1;
        }
        return true;
    }

    /**
     * The two points 50 beside the middle of the line, one on each side, kept inside the
     * reference space.
     */
    private Point[] sidePoints() {
        double length = DeviceAlarmUtil.point2PointDistance(lineStart, lineEnd);
        if (length == 0) {
            return null;
        }
        double offset = 50;
        double midX = (lineStart.x + lineEnd.x) / 2.0;
        double midY = (lineStart.y + lineEnd.y) / 2.0;
        double nx = -(lineEnd.y - lineStart.y) / length * offset;
        double ny = (lineEnd.x - lineStart.x) / length * offset;
        return new Point[]{inside(midX + nx, midY + ny), inside(midX - nx, midY - ny)};
    }

    private static Point inside(double x, double y) {
        return new Point((int) Math.max(0, Math.min(x, DeviceAlarmUtil.SCREEN_MAP_WIDTH)),
                (int) Math.max(0, Math.min(y, DeviceAlarmUtil.SCREEN_MAP_HEIGHT)));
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
        if (!videoPlaying || lineStart == null || lineEnd == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float ax = showX(lineStart.x), ay = showY(lineStart.y);
        float bx = showX(lineEnd.x), by = showY(lineEnd.y);
        canvas.drawLine(ax, ay, bx, by, linePaint);
        canvas.drawCircle(ax, ay, 4 * density, linePaint);
        canvas.drawCircle(bx, by, 4 * density, linePaint);
        canvas.drawText("A", ax + 6 * density, ay - 6 * density, textPaint);
        canvas.drawText("B", bx + 6 * density, by - 6 * density, textPaint);
        if (arrow1 == null) {
            return;
        }
        float mx = (ax + bx) / 2, my = (ay + by) / 2;
        drawArrow(canvas, mx, my, showX(arrow1.x), showY(arrow1.y));
        if (direction != 0 && direction != 1) {
            drawArrow(canvas, mx, my, 2 * mx - showX(arrow1.x), 2 * my - showY(arrow1.y));
        }
    }

    private void drawArrow(Canvas canvas, float fromX, float fromY, float toX, float toY) {
        canvas.drawLine(fromX, fromY, toX, toY, arrowPaint);
        double angle = Math.atan2(toY - fromY, toX - fromX);
        float head = 8 * density;
        canvas.drawLine(toX, toY, (float) (toX - head * Math.cos(angle - Math.PI / 6)),
                (float) (toY - head * Math.sin(angle - Math.PI / 6)), arrowPaint);
        canvas.drawLine(toX, toY, (float) (toX - head * Math.cos(angle + Math.PI / 6)),
                (float) (toY - head * Math.sin(angle + Math.PI / 6)), arrowPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!videoPlaying || !isEnabled() || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        int x = Math.max(0, DeviceAlarmUtil.getSaveXPosition(getWidth(), (int) Math.max(0, Math.min(event.getX(), getWidth()))));
        int y = Math.max(0, DeviceAlarmUtil.getSaveYPosition(getHeight(), (int) Math.max(0, Math.min(event.getY(), getHeight()))));
        Point touch = new Point(x, y);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (lineStart != null && near(event, lineStart)) {
                    dragging = 1;
                } else if (lineEnd != null && near(event, lineEnd)) {
                    dragging = 2;
                } else {
                    // a new line starts here and follows the finger to its end
                    lineStart = touch;
                    lineEnd = new Point(x, y);
                    arrow1 = null;
                    arrow2 = null;
                    dragging = 2;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging == 1) {
                    lineStart = touch;
                } else if (dragging == 2) {
                    lineEnd = touch;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                dragging = 0;
                float length = (float) Math.hypot(showX(lineEnd.x) - showX(lineStart.x), showY(lineEnd.y) - showY(lineStart.y));
                if (length < MIN_LINE_DP * density || !updateArrows()) {
                    clearLine();
                }
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private boolean near(MotionEvent event, Point p) {
        return Math.hypot(event.getX() - showX(p.x), event.getY() - showY(p.y)) <= TOUCH_REACH_DP * density;
    }
}
