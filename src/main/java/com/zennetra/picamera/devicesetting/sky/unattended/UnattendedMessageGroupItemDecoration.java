/*
 * Draws day grouping for the unattended call list: dividers under rows, a date band above the
 * first record of each day, and a pinned band at the top for the first visible row. setMessages
 * must run first; it stamps each record with its day key and time in millis and builds the
 * day-to-records map. getItemOffsets, onDrawOver and isFirstInGroup all read that map. Rows must
 * be views that expose their CallRecord via ViewDataFetcher.
 */
package com.zennetra.picamera.devicesetting.sky.unattended;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.home.tabmessage.ViewDataFetcher;
import com.zennetra.picamera.skyhttp.model.CallRecord;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UnattendedMessageGroupItemDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = "GroupItemDecoration";

    /**
     * Used only for labels older than yesterday.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    private final TextPaint textPaint;
    private final Paint dividerPaint;
    private final Paint stickyPaint;
    private final Paint labelPaint;

    /**
     * The field initializer sees labelHeight as 0, so the constructor sets this again once
     * labelHeight is loaded.
     */
    private int padding = this.labelHeight / 2;
    private int labelHeight;
    private int labelLeft;
    private int headerHeight;
    private int dividerHeight;

    private final String yesterdayText;
    private final String todayText;
    /**
     * Both calendars are reused and overwritten on each formatDateLabel call, which avoids
     * allocating during drawing.
     */
    private Calendar itemCalendar = Calendar.getInstance();
    private Calendar nowCalendar = Calendar.getInstance();
    private List<CallRecord>messages;
    /**
     * Maps a "yyyy-MM-dd" day key to that day's records in the order they appeared in the list
     * given to setMessages. The first entry of each list is the group head.
     */
    private Map<String, List<CallRecord>> dateGroups;

    public UnattendedMessageGroupItemDecoration(@NonNull Context context) {
        Resources res = context.getResources();
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(res.getColor(R.color.whiteSmoke));

        stickyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        stickyPaint.setColor(res.getColor(R.color.colorPrimary));

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(res.getColor(R.color.gray));

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(res.getDimensionPixelSize(R.dimen.lazydimen_39));
        textPaint.setColor(Color.WHITE);

        headerHeight = res.getDimensionPixelSize(R.dimen.lazydimen_80);
        dividerHeight = res.getDimensionPixelSize(R.dimen.lazydimen_2);
        labelLeft = res.getDimensionPixelSize(R.dimen.lazydimen_50);
        labelHeight = res.getDimensionPixelSize(R.dimen.lazydimen_60);
        padding = labelHeight / 2;

        yesterdayText = res.getString(R.string.yesterday);
        todayText = res.getString(R.string.today);

        dateGroups = new HashMap<String, List<CallRecord>>();
    }

    /**
     * Compares year, month and day of the record against now to pick "today". It then moves the
     * now-calendar back one day and compares again to pick "yesterday"; anything else gets the
     * yyyy-MM-dd text.
     */
    private String formatDateLabel(long utcTime) {
        nowCalendar.setTimeInMillis(System.currentTimeMillis());
        itemCalendar.setTimeInMillis(utcTime);

        if (nowCalendar.get(Calendar.YEAR) == itemCalendar.get(Calendar.YEAR) &&
                nowCalendar.get(Calendar.DAY_OF_MONTH) == itemCalendar.get(Calendar.DAY_OF_MONTH) &&
                nowCalendar.get(Calendar.MONTH) == itemCalendar.get(Calendar.MONTH)) {
            return todayText;
        }

        // Calendar.add rolls across month and year ends. On the first day of a month, for example,
        // this yields the last day of the previous month. The setTimeInMillis above resets it on
        // the next call, so the shift does not build up.
        nowCalendar.add(Calendar.DAY_OF_MONTH, -1);
        if (nowCalendar.get(Calendar.YEAR) == itemCalendar.get(Calendar.YEAR) &&
                nowCalendar.get(Calendar.DAY_OF_MONTH) == itemCalendar.get(Calendar.DAY_OF_MONTH) &&
                nowCalendar.get(Calendar.MONTH) == itemCalendar.get(Calendar.MONTH)) {
            return yesterdayText;
        }

        return dateFormat.format(utcTime);
    }

    /**
     * Stores the list and rebuilds the groups from scratch. It also writes the day key and parsed
     * millis into each record, which drawing later reads back.
     */
    public void setMessages(List<CallRecord> messages) {
        this.messages = messages;

        dateGroups.clear();
        DateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        for (CallRecord message : messages) {
            try {
                // Any exception, such as a parse failure, skips only that record. The record stays
                // out of every group and keeps its earlier appTime and appUtcTime values.
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                java.util.Date d = df.parse(message.getCreateTime());
                long time = d.getTime();

                String date = dayFormat.format(time);
                message.setAppTime(date);
                message.setAppUtcTime(time);

                List<CallRecord> items = dateGroups.get(date);
                if (items == null) {
                    items = new ArrayList<CallRecord>();
                    dateGroups.put(date, items);
                }
                items.add(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True only when the record sits at index 0 of its day's list. The head is therefore whichever
     * record of that day came first in the list. Lookup uses indexOf, so records match by equals.
     */
    boolean isFirstInGroup(CallRecord info) {
        if (dateGroups == null) {
            return false;
        }

        List<CallRecord> items = dateGroups.get(info.getAppTime());
        if (items != null && !items.isEmpty()) {
            int index = items.indexOf(info);
            if (index == 0) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager == null) {
            return;
        }

        if (view instanceof ViewDataFetcher) {
            Object object = ((ViewDataFetcher)view).getViewData();
            if (object != null) {
                CallRecord message = (CallRecord)object;
                // A group head gets top space for its date band. At adapter position 0 it gets the
                // full headerHeight; later heads get dividerHeight less. With a headerHeight of 80
                // px and a dividerHeight of 2 px, a later head would get 78 px.
                if (isFirstInGroup(message)) {
                    int position = manager.getPosition(view);
                    if (position == 0) {
                        outRect.top = headerHeight;
                    } else {
                        outRect.top = headerHeight - dividerHeight;
                    }
                }
            } else {
                // Rows bound to no record, such as the adapter's rows past the end of the list,
                // get only divider space below them.
                outRect.bottom = dividerHeight;
            }
        } else {
            Logger.d(TAG, "getItemOffsets: view not instance of IViewDataFetcher");
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
        Logger.d(TAG, "onDraw: ");
        // Runs beneath the children and paints a dividerHeight-tall strip across the bottom edge
        // of every visible child.
        int count = parent.getChildCount();
        for (int index = 0; index < count; index++) {
            View child = parent.getChildAt(index);
            c.drawRect(0, child.getBottom() - dividerHeight, child.getRight(), child.getBottom(), dividerPaint);
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        int count = parent.getChildCount();
        for (int index = 0; index < count; index++) {
            View child = parent.getChildAt(index);
            if (child instanceof ViewDataFetcher) {
                Object object = ((ViewDataFetcher)child).getViewData();
                if (object != null) {
                    CallRecord message = (CallRecord)object;

                    // Runs above the children and fills the top offset space given to each group
                    // head with a band and a rounded date label.
                    if (isFirstInGroup(message)) {
                        float left = parent.getLeft();
                        float top = child.getTop() - headerHeight;
                        float right = parent.getWidth();
                        float bottom = child.getTop();
                        c.drawRect(left, top, right, bottom, dividerPaint);

                        String text = formatDateLabel(message.getAppUtcTime());
                        float textWidth = textPaint.measureText(text);
                        float roundLeft = labelLeft;
                        // The label is centered vertically in the band. With a headerHeight of 80
                        // and a labelHeight of 60, it starts 10 px below the band top and ends 10
                        // px above its bottom. The label is as wide as the text plus one padding
                        // on each side.
                        float roundTop = top + (headerHeight - labelHeight) / 2;
                        float roundRight = roundLeft + textWidth + padding * 2;
                        float roundBottom = bottom - (headerHeight - labelHeight) / 2;
                        // The corner radius is padding, which is half of labelHeight, so the
                        // label's ends are fully round.
                        c.drawRoundRect(roundLeft, roundTop, roundRight, roundBottom, padding, padding, labelPaint);

                        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                        float textHeight = fontMetrics.descent - fontMetrics.ascent;
                        // Places the baseline one full text height (descent minus ascent) below
                        // the label's top edge, inset by padding from the label's left.
                        c.drawText(text, roundLeft + padding, roundTop + textHeight, textPaint);
                    }
                }
            }
        }

        // Sticky date header for the first visible item
        LinearLayoutManager manager = (LinearLayoutManager)parent.getLayoutManager();
        if (manager != null) {
            int first = manager.findFirstVisibleItemPosition();
            View child = manager.findViewByPosition(first);
            if (child instanceof ViewDataFetcher) {
                Object object = ((ViewDataFetcher)child).getViewData();

                float left = parent.getLeft();
                float top = 0;
                float right = parent.getWidth();
                float bottom = top + headerHeight;
                c.drawRect(left, top, right, bottom, dividerPaint);

                String text = formatDateLabel(((CallRecord) object).getAppUtcTime());
                float textWidth = textPaint.measureText(text);
                float roundLeft = labelLeft;
                float roundTop = top + (headerHeight - labelHeight) / 2;
                float roundRight = roundLeft + textWidth + padding * 2;
                float roundBottom = bottom - (headerHeight - labelHeight) / 2;
                // The band is the same shape as the per-item labels, but its label uses
                // stickyPaint to set it apart.
                c.drawRoundRect(roundLeft, roundTop, roundRight, roundBottom, padding, padding, stickyPaint);

                Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                float textHeight = fontMetrics.descent - fontMetrics.ascent;
                c.drawText(text, roundLeft + padding, roundTop + textHeight, textPaint);
            }
        }
    }
}
