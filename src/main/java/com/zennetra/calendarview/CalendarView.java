/*
 * Draws a month grid on a Canvas and maps taps back onto the same layout: a 40dp title row, a
 * week-name row, then up to six rows of seven cells starting on Sunday. The shown month lives in
 * shownYear/shownMonth and the chosen day in selected. Day objects for the grid and for taps come
 * from dayOf, which keeps one instance per date and attaches any scheme from schemes. Month
 * changes go through showMonth, which calls the month listener when one is set.
 */
package com.zennetra.calendarview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DateFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Month calendar: a title row with the month and arrows to the previous and next month, a row of
 * week day names and the days of the shown month. Days carrying a scheme get a dot, the selected
 * day a filled circle, today a coloured number. Tapping a day inside the range selects it; the
 * arrows move within the range. getCurYear/Month/Day give today's date.
 */
public class CalendarView extends View {

    /**
     * onCalendarSelect gets isClick true from a tap and false from scrollToCalendar.
     * onCalendarOutOfRange gets a tapped day outside the range, and that day is not selected.
     */
    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    /** Decides which days may not be chosen (true intercepts) and hears taps on them. */
    public interface OnCalendarInterceptListener {
        boolean onCalendarIntercept(Calendar calendar);

        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }

    /** Hears taps on days without a scheme. */
    public interface OnNonSchemeInterceptListener {
        void onNonSchemeInterceptClick(Calendar calendar);
    }

    /**
     * Six rows hold any month: the last day sits at most at cell index 6 + 31 - 1 = 36, which is
     * below 7 * 6 = 42.
     */
    private static final int COLUMNS = 7;
    private static final int ROWS = 6;

    /**
     * Shared by all text drawing, so onDraw sets its colour before each piece of text and no
     * colour carries over from the previous day.
     */
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final Calendar today;
    /**
     * Cache of day objects keyed by Calendar.toString. dayOf fills it, it is kept across months,
     * and setSchemeDate updates its entries in place.
     */
    private final Map<String, Calendar> days = new HashMap<>();
    /**
     * A private copy of the map last given to setSchemeDate, read when dayOf first creates a day.
     */
    private Map<String, Calendar> schemes = new HashMap<>();
    private Calendar selected = new Calendar();
    private int shownYear;
    private int shownMonth;
    /**
     * Inclusive bounds with months counted from 1; setRange replaces them.
     */
    private int minYear = 1971, minMonth = 1, minDay = 1;
    private int maxYear = 2100, maxMonth = 12, maxDay = 31;
    private OnCalendarSelectListener selectListener;
    private OnMonthChangeListener monthChangeListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        java.util.Calendar now = java.util.Calendar.getInstance();
        // java.util.Calendar counts months from 0, hence the + 1 to match the 1-based months used
        // elsewhere. today is fixed at construction, so it keeps the same date if the view lives
        // past midnight.
        today = new Calendar(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1,
                now.get(java.util.Calendar.DAY_OF_MONTH));
        shownYear = today.getYear();
        shownMonth = today.getMonth();
        // Taken from dayOf so the first selection is the cached object the grid draws for today.
        selected = dayOf(today.getYear(), today.getMonth(), today.getDay());
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
    }

    public int getCurYear() {
        return today.getYear();
    }

    public int getCurMonth() {
        return today.getMonth();
    }

    public int getCurDay() {
        return today.getDay();
    }

    /** The chosen day; an empty Calendar after clearSingleSelect. */
    public Calendar getSelectedCalendar() {
        return selected;
    }

    public void clearSingleSelect() {
        selected = new Calendar();
        invalidate();
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
    }

    /** Marks the days of the map (keyed by Calendar.toString) with their schemes. */
    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        // Copied so later changes to the caller's map do not reach the view; null becomes an empty
        // map.
        schemes = schemeDates == null ? new HashMap<String, Calendar>() : new HashMap<>(schemeDates);
        // Cached days keep the scheme from earlier calls, so each one is cleared first and only
        // days named in the new map get a scheme again. Days not cached yet pick theirs up in
        // dayOf.
        for (Calendar cached : days.values()) {
            cached.setScheme(null);
        }
        for (Map.Entry<String, Calendar> entry : schemes.entrySet()) {
            Calendar day = days.get(entry.getKey());
            if (day != null) {
                day.setScheme(entry.getValue().getScheme());
            }
        }
        invalidate();
    }

    /** Days that may be chosen, both ends included. */
    public void setRange(int minYear, int minMonth, int minDay, int maxYear, int maxMonth, int maxDay) {
        this.minYear = minYear;
        this.minMonth = minMonth;
        this.minDay = minDay;
        this.maxYear = maxYear;
        this.maxMonth = maxMonth;
        this.maxDay = maxDay;
        // Neither the shown month nor the selection moves, even if either now falls outside the
        // range; only the colours change on redraw.
        invalidate();
    }

    /** Shows the month of the day and selects it; the select listener hears it when asked. */
    public void scrollToCalendar(int year, int month, int day, boolean smoothScroll, boolean invokeListener) {
        Calendar target = dayOf(year, month, day);
        // A day outside the range is dropped silently, with no month change and no listener call.
        if (!isInRange(target)) {
            return;
        }
        showMonth(year, month);
        selected = target;
        invalidate();
        if (invokeListener && selectListener != null) {
            selectListener.onCalendarSelect(target, false);
        }
    }

    private Calendar dayOf(int year, int month, int day) {
        // On a new date the key object itself becomes the cached instance, so each date is created
        // at most once per view.
        Calendar key = new Calendar(year, month, day);
        Calendar calendar = days.get(key.toString());
        if (calendar == null) {
            calendar = key;
            Calendar scheme = schemes.get(key.toString());
            if (scheme != null) {
                calendar.setScheme(scheme.getScheme());
            }
            days.put(key.toString(), calendar);
        }
        return calendar;
    }

    private boolean isInRange(Calendar calendar) {
        // A day passes when compareTo against the lower bound is at least 0 and against the upper
        // bound at most 0, so both end days count.
        return calendar.compareTo(minYear, minMonth, minDay) >= 0 && calendar.compareTo(maxYear, maxMonth, maxDay) <= 0;
    }

    private void showMonth(int year, int month) {
        // Returns early on the same month, so the month listener hears only real changes.
        if (year == shownYear && month == shownMonth) {
            return;
        }
        shownYear = year;
        shownMonth = month;
        invalidate();
        if (monthChangeListener != null) {
            monthChangeListener.onMonthChange(year, month);
        }
    }

    private void moveMonth(int delta) {
        // Months are flattened to one count, year * 12 + month - 1, so adding delta crosses year
        // ends. For example, 2024-01 with delta -1 gives 24287, which is year 2023 and month 11 +
        // 1 = 12.
        int index = shownYear * 12 + (shownMonth - 1) + delta;
        int year = index / 12;
        int month = index % 12 + 1;
        int first = year * 12 + month;
        // The check works by month only. With a lower bound of 2023-12-20, December 2023 can still
        // be shown, and its first 19 days draw grey.
        if (first < minYear * 12 + minMonth || first > maxYear * 12 + maxMonth) {
            return;
        }
        showMonth(year, month);
    }

    private float rowHeight() {
        return 40 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // A title row, a week-name row and six day rows give 8 * 40dp, which is 320 px at density
        // 1; resolveSize then fits this to the parent's height spec.
        int height = (int) (rowHeight() * (ROWS + 2));
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    /**
     * DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so a month starting on a Wednesday (4)
     * gives column 3.
     */
    private int firstColumn() {
        java.util.Calendar first = java.util.Calendar.getInstance();
        first.clear();
        first.set(shownYear, shownMonth - 1, 1);
        return first.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() / (float) COLUMNS;
        float row = rowHeight();
        // ascent is negative, so subtracting this half-sum from a row centre puts the baseline
        // where the glyphs sit vertically centred.
        float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;

        textPaint.setColor(Color.parseColor("#333333"));
        canvas.drawText("<", cellWidth / 2, row / 2 - textOffset, textPaint);
        canvas.drawText(">", getWidth() - cellWidth / 2, row / 2 - textOffset, textPaint);
        canvas.drawText(String.format(Locale.getDefault(), "%d-%02d", shownYear, shownMonth),
                getWidth() / 2f, row / 2 - textOffset, textPaint);

        // getShortWeekdays is indexed by the DAY_OF_WEEK constants and leaves index 0 unused, so
        // SUNDAY + i walks Sunday to Saturday, matching firstColumn.
        String[] weekDays = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        textPaint.setColor(Color.parseColor("#999999"));
        for (int i = 0; i < COLUMNS; i++) {
            canvas.drawText(weekDays[java.util.Calendar.SUNDAY + i], cellWidth * (i + 0.5f),
                    row * 1.5f - textOffset, textPaint);
        }

        int dayCount = CalendarUtil.getMonthDaysCount(shownYear, shownMonth);
        int offset = firstColumn();
        float radius = Math.min(cellWidth, row) * 0.4f;
        for (int day = 1; day <= dayCount; day++) {
            // With offset 3, day 10 gives index 12, which is column 5 in grid row 2 + 1, so cy
            // lies 3.5 rows down.
            int index = offset + day - 1;
            float cx = cellWidth * (index % COLUMNS + 0.5f);
            float cy = row * (2 + index / COLUMNS + 0.5f);
            Calendar calendar = dayOf(shownYear, shownMonth, day);
            boolean isSelected = calendar.equals(selected);
            if (isSelected) {
                markPaint.setColor(Color.parseColor("#1E88E5"));
                canvas.drawCircle(cx, cy, radius, markPaint);
            }
            // Colours go by precedence: selected, then out of range, then today, then the default.
            // A selected today therefore shows white.
            if (isSelected) {
                textPaint.setColor(Color.WHITE);
            } else if (!isInRange(calendar)) {
                textPaint.setColor(Color.parseColor("#CCCCCC"));
            } else if (calendar.equals(today)) {
                textPaint.setColor(Color.parseColor("#1E88E5"));
            } else {
                textPaint.setColor(Color.parseColor("#333333"));
            }
            canvas.drawText(String.valueOf(day), cx, cy - textOffset, textPaint);
            // The scheme dot sits below the number and turns white on the selected circle.
            if (calendar.hasScheme()) {
                markPaint.setColor(isSelected ? Color.WHITE : Color.parseColor("#FF7043"));
                canvas.drawCircle(cx, cy + radius * 0.7f, 2 * density, markPaint);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claiming ACTION_DOWN lets this view receive the later ACTION_UP of the same gesture.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        float cellWidth = getWidth() / (float) COLUMNS;
        float row = rowHeight();
        int column = (int) (event.getX() / cellWidth);
        // Row 0 is the title, row 1 holds the week names, and rows from 2 hold the days.
        int line = (int) (event.getY() / row);
        if (line == 0) {
            // Only the two outer title cells act, matching where onDraw puts < and >. Taps
            // elsewhere in the title are consumed.
            if (column == 0) {
                moveMonth(-1);
            } else if (column == COLUMNS - 1) {
                moveMonth(1);
            }
            return true;
        }
        if (line < 2 || column < 0 || column >= COLUMNS) {
            return true;
        }
        // This reverses the cell formula in onDraw. With the 1st in column 3, a tap at row 3,
        // column 5 gives 1 * 7 + 5 - 3 + 1 = 10.
        int day = (line - 2) * COLUMNS + column - firstColumn() + 1;
        // Blank cells before the 1st or after the last day give values outside 1..days and are
        // ignored.
        if (day < 1 || day > CalendarUtil.getMonthDaysCount(shownYear, shownMonth)) {
            return true;
        }
        Calendar calendar = dayOf(shownYear, shownMonth, day);
        if (!isInRange(calendar)) {
            if (selectListener != null) {
                selectListener.onCalendarOutOfRange(calendar);
            }
            return true;
        }
        selected = calendar;
        invalidate();
        if (selectListener != null) {
            selectListener.onCalendarSelect(calendar, true);
        }
        return true;
    }
}
