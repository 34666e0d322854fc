/*
 * Lists the last 90 days ending today in a horizontal RecyclerView whose adapter computes each day
 * from the current clock by its position, oldest first. The selection is held only as a yyyyMMdd
 * text. selectDate stores it and rebinds every row so the matching day is drawn selected, and a
 * tap does the same and then passes the text to the listener. scrollToDate and getCurrentTime turn
 * that text back into a position or a day number.
 */
package com.zennetra.picamera.pvr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Horizontal list of the last DAY_COUNT days up to today, each shown as month-day. Tapping a day
 * selects it and reports its date text (yyyyMMdd).
 */
public class PVRHorizontalDateView extends RecyclerView {

    private static final int DAY_COUNT = 90;
    private static final long ONE_DAY = 24L * 60 * 60 * 1000;

    public interface OnDateChangedListener {
        void onDateChanged(String dateText);
    }

    /**
     * Locale.US keeps the yyyyMMdd text in ASCII digits whatever the device language, so texts
     * compare and parse the same everywhere.
     */
    private final SimpleDateFormat dateTextFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
    private final SimpleDateFormat labelFormat = new SimpleDateFormat("MM-dd", Locale.getDefault());
    private final DateAdapter adapter = new DateAdapter();
    private OnDateChangedListener onDateChangedListener;
    /**
     * null means no day is selected; the stored text need not be inside the listed range.
     */
    private String currentDateText = null;

    public PVRHorizontalDateView(@NonNull Context context) {
        this(context, null);
    }

    public PVRHorizontalDateView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setAdapter(adapter);
    }

    public void setOnDateChangedListener(OnDateChangedListener listener) {
        this.onDateChangedListener = listener;
    }

    public String getCurrentDateText() {
        return currentDateText;
    }

    /**
     * Day index (milliseconds / one day) of the selected day; -1 with none selected.
     */
    public long getCurrentTime() {
        long time = toMillis(currentDateText);
        // The text is parsed in the default time zone to local midnight, then integer-divided by
        // one day; null, unparsable text or a time before the epoch all give -1.
        return time < 0 ? -1 : time / ONE_DAY;
    }

    /**
     * Marks the day as selected without telling the listener.
     */
    public void selectDate(String dateText) {
        currentDateText = dateText;
        // Rebinds every row so the previous selection loses its highlight as well.
        adapter.notifyDataSetChanged();
    }

    public void scrollToDate(String dateText) {
        int position = positionOf(dateText);
        // A day outside the listed 90 does not scroll.
        if (position >= 0) {
            scrollToPosition(position);
        }
    }

    private long toMillis(String dateText) {
        if (dateText == null) {
            return -1;
        }
        try {
            Date date = dateTextFormat.parse(dateText);
            return date == null ? -1 : date.getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    private Calendar dayAt(int position) {
        Calendar calendar = Calendar.getInstance();
        // Position 89 is today and position 0 is 89 days ago; the time of day stays that of now.
        calendar.add(Calendar.DATE, position - (DAY_COUNT - 1));
        return calendar;
    }

    private int positionOf(String dateText) {
        // Scans from the newest day down and returns -1 when no listed day matches.
        for (int i = DAY_COUNT - 1; i >= 0; i--) {
            if (dateTextFormat.format(dayAt(i).getTime()).equals(dateText)) {
                return i;
            }
        }
        return -1;
    }

    private class DateAdapter extends Adapter<ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding, padding, padding);
            view.setGravity(Gravity.CENTER);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // ViewHolder is abstract in RecyclerView, hence the empty anonymous subclass.
            return new ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Date day = dayAt(position).getTime();
            final String dateText = dateTextFormat.format(day);
            TextView view = (TextView) holder.itemView;
            view.setText(labelFormat.format(day));
            // A row counts as selected when its own yyyyMMdd text equals the stored one, compared
            // as strings.
            boolean selected = dateText.equals(currentDateText);
            view.setSelected(selected);
            view.setTextColor(selected ? 0xFF1E88E5 : 0xFF757575);
            // The click listener is set again on each bind and captures this row's date text, so a
            // reused view always reports the day it now shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectDate(dateText);
                    if (onDateChangedListener != null) {
                        onDateChangedListener.onDateChanged(dateText);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return DAY_COUNT;
        }
    }
}
