/*
 * Holds the human detection area as a grid of '0'/'1' chars and draws it as translucent red cells
 * under a white grid. Callers load the grid with setRectData and read it with getRectData; a touch
 * toggles cells in between. Drawing and touch both depend on setVideoPlaying(true) and on the view
 * having a size. The first touched cell decides whether a stroke marks or unmarks cells, and that
 * choice holds until the finger lifts.
 */
package com.evderix.jcoplus.ui.alarm.human;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evderix.jcoplus.setting.util.DeviceAlarmUtil;

/**
 * Shows the human detection area as a grid of DeviceAlarmUtil.ROW_NUM by DeviceAlarmUtil.COL_NUM
 * cells over the picture. While the video plays, touching a cell and sliding marks cells, or
 * unmarks them when the first cell touched was marked. Cells hold '1' when marked, '0' otherwise.
 */
public class HumanView extends View {

    /**
     * Fixed at ROW_NUM by COL_NUM; input that is larger is cut to this size.
     */
    private final char[][] cells = new char[DeviceAlarmUtil.ROW_NUM][DeviceAlarmUtil.COL_NUM];
    private final Paint gridPaint = new Paint();
    private final Paint cellPaint = new Paint();
    private boolean videoPlaying;
    /** The value the current touch writes into the cells it passes. */
    private char paintValue = '1';

    public HumanView(Context context) {
        this(context, null);
    }

    public HumanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HumanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gridPaint.setColor(Color.WHITE);
        gridPaint.setAlpha(90);
        gridPaint.setStrokeWidth(1);
        gridPaint.setStyle(Paint.Style.STROKE);
        cellPaint.setColor(Color.parseColor("#FF0000"));
        cellPaint.setAlpha(90);
        cellPaint.setStyle(Paint.Style.FILL);
        // Starts with every cell unmarked, so an unloaded grid is empty rather than holding '\0'.
        fill('0');
    }

    private void fill(char value) {
        for (char[] row : cells) {
            for (int j = 0; j < row.length; j++) {
                row[j] = value;
            }
        }
    }

    /**
     * The grid is drawn and can be edited only while the video plays.
     */
    public void setVideoPlaying(boolean playing) {
        this.videoPlaying = playing;
        invalidate();
    }

    /**
     * Copies the marked cells in; null or missing cells are unmarked.
     */
    public void setRectData(char[][] data) {
        // Clears first, so rows or columns that data lacks end up unmarked instead of keeping old
        // values.
        fill('0');
        if (data != null) {
            for (int i = 0; i < data.length && i < cells.length; i++) {
                if (data[i] == null) {
                    continue;
                }
                for (int j = 0; j < data[i].length && j < cells[i].length; j++) {
                    // Any char other than '1' is stored as '0', which keeps the grid strictly
                    // two-valued.
                    cells[i][j] = data[i][j] == '1' ? '1' : '0';
                }
            }
        }
        invalidate();
    }

    /**
     * A copy of the grid as shown.
     */
    public char[][] getRectData() {
        // Each row is cloned, so a caller that edits the result does not change what is shown.
        char[][] copy = new char[cells.length][];
        for (int i = 0; i < cells.length; i++) {
            copy[i] = cells[i].clone();
        }
        return copy;
    }

    public void clearRectData() {
        setRectData(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!videoPlaying || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Float division avoids rounding error across the grid; a 300-pixel width over 8 columns
        // gives 37.5 per cell.
        float cellWidth = getWidth() / (float) DeviceAlarmUtil.COL_NUM;
        float cellHeight = getHeight() / (float) DeviceAlarmUtil.ROW_NUM;
        for (int i = 0; i < DeviceAlarmUtil.ROW_NUM; i++) {
            for (int j = 0; j < DeviceAlarmUtil.COL_NUM; j++) {
                if (cells[i][j] == '1') {
                    // Marked cells are filled first, so the grid lines drawn after them stay
                    // visible on top.
                    canvas.drawRect(j * cellWidth, i * cellHeight, (j + 1) * cellWidth, (i + 1) * cellHeight, cellPaint);
                }
            }
        }
        // The <= bound draws one more line than there are cells, so the outer edges are closed
        // too.
        for (int i = 0; i <= DeviceAlarmUtil.ROW_NUM; i++) {
            canvas.drawLine(0, i * cellHeight, getWidth(), i * cellHeight, gridPaint);
        }
        for (int j = 0; j <= DeviceAlarmUtil.COL_NUM; j++) {
            canvas.drawLine(j * cellWidth, 0, j * cellWidth, getHeight(), gridPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!videoPlaying || !isEnabled() || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        // floor rather than an int cast, so a touch just above the view (y = -3) gives row -1,
        // which counts as outside, instead of rounding to row 0.
        int row = (int) Math.floor(event.getY() / (getHeight() / (float) DeviceAlarmUtil.ROW_NUM));
        int col = (int) Math.floor(event.getX() / (getWidth() / (float) DeviceAlarmUtil.COL_NUM));
        boolean inside = row >= 0 && row < DeviceAlarmUtil.ROW_NUM && col >= 0 && col < DeviceAlarmUtil.COL_NUM;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!inside) {
                    // Returning false on DOWN means no later MOVE or UP of this touch reaches the
                    // view.
                    return false;
                }
                // Stops a scrolling parent from taking the slide over as a scroll.
                getParent().requestDisallowInterceptTouchEvent(true);
                // A stroke that starts on a marked cell erases and one that starts on an unmarked
                // cell paints; the choice is kept for the whole stroke.
                paintValue = cells[row][col] == '1' ? '0' : '1';
                setCell(row, col);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger that slides off the grid changes nothing but keeps the stroke alive, so
                // cells are painted again when it comes back.
                if (inside) {
                    setCell(row, col);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lets the parent intercept touches again once the stroke ends.
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return true;
        }
    }

    private void setCell(int row, int col) {
        // Redraws only when a cell actually changes, so moving within one cell costs no redraw.
        if (cells[row][col] != paintValue) {
            cells[row][col] = paintValue;
            invalidate();
        }
    }
}
