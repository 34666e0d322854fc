/*
 * Holds the motion area as four inclusive cell indexes and draws it with a FloatDrawable stretched
 * over those cells. On a touch the area is turned into a pixel rectangle; moves change that
 * rectangle by the finger's motion, and after each move it is snapped back to cell indexes. The
 * listener hears onStart, then onAreaChanged only when the indexes change, then onEnd. setArea
 * updates the indexes without telling the listener. Drawing and dragging both depend on
 * setVideoPlaying(true).
 */
package com.evderix.jcoplus.ui.alarm.motion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evderix.jcoplus.setting.util.DeviceAlarmUtil;

/**
 * Shows the motion detection area as a rectangle of grid cells (DeviceAlarmUtil.COL_NUM by
 * DeviceAlarmUtil.ROW_NUM over the picture) and lets the user move it or drag its corners while
 * the video plays. Areas are given and reported as inclusive cell indexes.
 */
public class MotionAreaView extends View {

    /**
     * Told when a drag begins, each time it changes the snapped area, and when it ends or is
     * cancelled.
     */
    public interface DragStateChangeListener {
        void onStart();

        void onAreaChanged(int left, int top, int right, int bottom);

        void onEnd();
    }

    /**
     * Drag modes: MODE_NONE takes no touch, MODE_MOVE shifts the whole area, and the four corner
     * modes move just that corner.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    private static final int MODE_LEFT_TOP = 2;
    private static final int MODE_RIGHT_TOP = 3;
    private static final int MODE_LEFT_BOTTOM = 4;
    private static final int MODE_RIGHT_BOTTOM = 5;

    private final FloatDrawable floatDrawable;
    private DragStateChangeListener dragStateChangeListener;
    private boolean videoPlaying;

    private int leftIndex = DeviceAlarmUtil.MOTION_AREA_DEFAULT_LEFT;
    private int topIndex = DeviceAlarmUtil.MOTION_AREA_DEFAULT_TOP;
    private int rightIndex = DeviceAlarmUtil.MOTION_AREA_DEFAULT_RIGHT;
    private int bottomIndex = DeviceAlarmUtil.MOTION_AREA_DEFAULT_BOTTOM;

    /**
     * Chosen on DOWN and kept until UP or CANCEL; MODE_NONE there makes later events of the touch
     * go unhandled.
     */
    private int dragMode = MODE_NONE;
    /**
     * Position of the previous event, so each move applies only the change since then.
     */
    private float lastX;
    private float lastY;
    /** Area being dragged, in pixels; snapped to cells on every move. */
    private float dragLeft, dragTop, dragRight, dragBottom;

    public MotionAreaView(Context context) {
        this(context, null);
    }

    public MotionAreaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MotionAreaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        floatDrawable = new FloatDrawable(context);
    }

    public void setDragStateChangeListener(DragStateChangeListener listener) {
        this.dragStateChangeListener = listener;
    }

    /**
     * The area is drawn and can be dragged only while the video plays.
     */
    public void setVideoPlaying(boolean playing) {
        this.videoPlaying = playing;
        invalidate();
    }

    /**
     * Sets the area by inclusive cell indexes; values are kept inside the grid.
     */
    public void setArea(int left, int top, int right, int bottom) {
        // Min and max let the bounds come in either order: setArea(5, 0, 2, 3) gives columns 2 to
        // 5 and rows 0 to 3; each index is then kept inside the grid.
        leftIndex = clamp(Math.min(left, right), 0, DeviceAlarmUtil.COL_NUM - 1);
        rightIndex = clamp(Math.max(left, right), 0, DeviceAlarmUtil.COL_NUM - 1);
        topIndex = clamp(Math.min(top, bottom), 0, DeviceAlarmUtil.ROW_NUM - 1);
        bottomIndex = clamp(Math.max(top, bottom), 0, DeviceAlarmUtil.ROW_NUM - 1);
        invalidate();
    }

    /**
     * Zero until the view is laid out, which is why onDraw checks the size first.
     */
    private float cellWidth() {
        return getWidth() / (float) DeviceAlarmUtil.COL_NUM;
    }

    private float cellHeight() {
        return getHeight() / (float) DeviceAlarmUtil.ROW_NUM;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!videoPlaying || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Right and bottom add 1 because the indexes are inclusive: columns 2 to 3 with 40-pixel
        // cells span pixels 80 to 160.
        Rect rect = new Rect(Math.round(leftIndex * cellWidth()), Math.round(topIndex * cellHeight()),
                Math.round((rightIndex + 1) * cellWidth()), Math.round((bottomIndex + 1) * cellHeight()));
        floatDrawable.setBounds(rect);
        floatDrawable.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!videoPlaying || !isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The pixel rectangle is rebuilt from the snapped indexes on every DOWN, so a drag
                // always starts on cell borders.
                dragLeft = leftIndex * cellWidth();
                dragTop = topIndex * cellHeight();
                dragRight = (rightIndex + 1) * cellWidth();
                dragBottom = (bottomIndex + 1) * cellHeight();
                dragMode = findDragMode(x, y);
                if (dragMode == MODE_NONE) {
                    // A touch outside the area and its corners is left to other views.
                    return false;
                }
                lastX = x;
                lastY = y;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (dragStateChangeListener != null) {
                    dragStateChangeListener.onStart();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == MODE_NONE) {
                    return false;
                }
                // The change since the last event is applied to the rectangle; dragBy snaps it and
                // notifies the listener.
                dragBy(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragMode == MODE_NONE) {
                    return false;
                }
                // Reset before onEnd, so a listener that reads state sees no drag in progress.
                dragMode = MODE_NONE;
                getParent().requestDisallowInterceptTouchEvent(false);
                if (dragStateChangeListener != null) {
                    dragStateChangeListener.onEnd();
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * A touch within the drawable's border of a corner drags that corner, one inside the area moves
     * it, any other touch is not taken.
     */
    private int findDragMode(float x, float y) {
        // A corner grabs touches within half the drawable's border width of it on both axes.
        float reach = floatDrawable.getBorderWidth() / 2f;
        boolean nearLeft = Math.abs(x - dragLeft) <= reach;
        boolean nearRight = Math.abs(x - dragRight) <= reach;
        boolean nearTop = Math.abs(y - dragTop) <= reach;
        boolean nearBottom = Math.abs(y - dragBottom) <= reach;
        // Corners are checked before the inside, with left-top first, so in a tiny area where
        // touch zones overlap the earlier corner wins.
        if (nearLeft && nearTop) {
            return MODE_LEFT_TOP;
        } else if (nearRight && nearTop) {
            return MODE_RIGHT_TOP;
        } else if (nearLeft && nearBottom) {
            return MODE_LEFT_BOTTOM;
        } else if (nearRight && nearBottom) {
            return MODE_RIGHT_BOTTOM;
        } else if (x >= dragLeft && x <= dragRight && y >= dragTop && y <= dragBottom) {
            return MODE_MOVE;
        }
        return MODE_NONE;
    }

    private void dragBy(float dx, float dy) {
        float width = getWidth();
        float height = getHeight();
        switch (dragMode) {
            case MODE_MOVE:
                // The move is limited so the rectangle keeps its size and stays inside the view:
                // with dragLeft 10, a dx of -30 becomes -10.
                dx = Math.max(-dragLeft, Math.min(dx, width - dragRight));
                dy = Math.max(-dragTop, Math.min(dy, height - dragBottom));
                dragLeft += dx;
                dragRight += dx;
                dragTop += dy;
                dragBottom += dy;
                break;
            case MODE_LEFT_TOP:
                // A dragged corner stops at the view's edge and at least one cell from the
                // opposite side, so the area never collapses or flips.
                dragLeft = Math.max(0, Math.min(dragLeft + dx, dragRight - cellWidth()));
                dragTop = Math.max(0, Math.min(dragTop + dy, dragBottom - cellHeight()));
                break;
            case MODE_RIGHT_TOP:
                dragRight = Math.min(width, Math.max(dragRight + dx, dragLeft + cellWidth()));
                dragTop = Math.max(0, Math.min(dragTop + dy, dragBottom - cellHeight()));
                break;
            case MODE_LEFT_BOTTOM:
                dragLeft = Math.max(0, Math.min(dragLeft + dx, dragRight - cellWidth()));
                dragBottom = Math.min(height, Math.max(dragBottom + dy, dragTop + cellHeight()));
                break;
            case MODE_RIGHT_BOTTOM:
                dragRight = Math.min(width, Math.max(dragRight + dx, dragLeft + cellWidth()));
                dragBottom = Math.min(height, Math.max(dragBottom + dy, dragTop + cellHeight()));
                break;
            default:
                return;
        }
        // Each pixel edge is rounded to the nearest cell border, so the area jumps a cell once the
        // edge passes the halfway point.
        int left = clamp(Math.round(dragLeft / cellWidth()), 0, DeviceAlarmUtil.COL_NUM - 1);
        int top = clamp(Math.round(dragTop / cellHeight()), 0, DeviceAlarmUtil.ROW_NUM - 1);
        // Right is the rounded border minus 1, since the index is inclusive: with 40-pixel cells,
        // dragRight 170 rounds to border 4, giving column 3; it is never less than left.
        int right = clamp(Math.round(dragRight / cellWidth()) - 1, left, DeviceAlarmUtil.COL_NUM - 1);
        int bottom = clamp(Math.round(dragBottom / cellHeight()) - 1, top, DeviceAlarmUtil.ROW_NUM - 1);
        // Listeners are called only when a snapped index changes, not on every pixel of motion.
        if (left != leftIndex || top != topIndex || right != rightIndex || bottom != bottomIndex) {
            leftIndex = left;
            topIndex = top;
            rightIndex = right;
            bottomIndex = bottom;
            invalidate();
            if (dragStateChangeListener != null) {
                dragStateChangeListener.onAreaChanged(leftIndex, topIndex, rightIndex, bottomIndex);
            }
        }
    }

    /**
     * Assumes min <= max; callers pass grid bounds or a left/top no greater than the grid's last
     * index.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }
}
