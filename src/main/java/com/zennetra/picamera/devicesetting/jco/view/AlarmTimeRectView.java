/*
 * Draws a 7-by-24 grid of alarm hours and lets the user paint it by touch. The days array is the
 * only model: setDataFromIntBit fills it, touches change it through mark, onDraw reads it, and
 * getWeekDaysAsIntBit hands out a copy. Cell size is recomputed from the current width and height
 * on every draw and touch, after reserving labelWidth on the left for day names and headerHeight
 * on top for hour labels, so a touch maps to the same cell that was drawn there.
 */
package com.zennetra.picamera.devicesetting.jco.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zennetra.picamera.R;

/**
 * A week of alarm hours as a grid: one row per day from Sunday to Saturday, one column per hour.
 * Touching a cell and sliding marks hours, or unmarks them when the first cell touched was marked.
 * Each day is read and written as an int whose bit n is hour n.
 */
public class AlarmTimeRectView extends View {
    private static final int DAYS = 7;
    private static final int HOURS = 24;
    private static final int[] DAY_NAMES = {R.string.sunday, R.string.monday, R.string.tuesday,
            R.string.wednesday, R.string.thursday, R.string.friday, R.string.saturday};

    /**
     * One bit mask per day, index 0 Sunday; only bits 0 to 23 are ever set.
     */
    private final int[] days = new int[DAYS];
    private final Paint gridPaint = new Paint();
    private final Paint cellPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float labelWidth;
    private final float headerHeight;
    /**
     * Set on each ACTION_DOWN from the touched cell and kept for the whole drag, so one gesture
     * only adds or only removes hours.
     */
    private boolean marking = true;

    public AlarmTimeRectView(Context context) {
        this(context, null);
    }

    public AlarmTimeRectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlarmTimeRectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        labelWidth = 48 * density;
        headerHeight = 20 * density;
        gridPaint.setColor(Color.parseColor("#FFCCCCCC"));
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(1);
        cellPaint.setColor(Color.parseColor("#FF1E88E5"));
        cellPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(11 * density);
    }

    /**
     * Shows the given days; a missing day (short or null array) has no hour marked.
     */
    public void setDataFromIntBit(int[] weekDays) {
        for (int i = 0; i < DAYS; i++) {
            // The mask drops bits above hour 23, e.g. 0x1000003 is stored as 3, meaning hours 0
            // and 1.
            days[i] = weekDays != null && i < weekDays.length ? weekDays[i] & 0xFFFFFF : 0;
        }
        invalidate();
    }

    /**
     * The marked hours, one int per day from Sunday.
     */
    public int[] getWeekDaysAsIntBit() {
        // A copy, so changing the returned array does not alter the grid.
        return days.clone();
    }

    private float cellWidth() {
        return (getWidth() - labelWidth) / HOURS;
    }

    private float cellHeight() {
        return (getHeight() - headerHeight) / DAYS;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without room past the labels the cell size would be zero or negative, so nothing is
        // drawn.
        if (getWidth() <= labelWidth || getHeight() <= headerHeight) {
            return;
        }
        float cw = cellWidth();
        float ch = cellHeight();
        for (int hour = 0; hour < HOURS; hour += 6) {
            canvas.drawText(String.valueOf(hour), labelWidth + hour * cw, headerHeight * 0.8f, textPaint);
        }
        for (int day = 0; day < DAYS; day++) {
            float top = headerHeight + day * ch;
            canvas.drawText(getContext().getString(DAY_NAMES[day]), 0, top + ch * 0.7f, textPaint);
            for (int hour = 0; hour < HOURS; hour++) {
                float left = labelWidth + hour * cw;
                if ((days[day] & (1 << hour)) != 0) {
                    canvas.drawRect(left, top, left + cw, top + ch, cellPaint);
                }
                // The outline is drawn after the fill so marked cells keep a visible border.
                canvas.drawRect(left, top, left + cw, top + ch, gridPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getWidth() <= labelWidth || getHeight() <= headerHeight) {
            return false;
        }
        // With a width of 528 px and a 48 px label column (density 1) each cell is 20 px wide, so
        // x = 110 gives (110 - 48) / 20 = 3.1, hour 3. The cast truncates toward zero, so a point
        // just left of the grid also yields 0, which is why inside checks the raw coordinates too.
        int hour = (int) ((event.getX() - labelWidth) / cellWidth());
        int day = (int) ((event.getY() - headerHeight) / cellHeight());
        boolean inside = event.getX() >= labelWidth && event.getY() >= headerHeight
                && hour >= 0 && hour < HOURS && day >= 0 && day < DAYS;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!inside) {
                    // Refusing the down event means this view gets no further events from that
                    // gesture.
                    return false;
                }
                // Keeps a scrolling parent from taking over the drag; released again on up or
                // cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                marking = (days[day] & (1 << hour)) == 0;
                mark(day, hour);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (inside) {
                    mark(day, hour);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return true;
        }
    }

    private void mark(int day, int hour) {
        int value = marking ? days[day] | (1 << hour) : days[day] & ~(1 << hour);
        if (value != days[day]) {
            days[day] = value;
            invalidate();
        }
    }
}
