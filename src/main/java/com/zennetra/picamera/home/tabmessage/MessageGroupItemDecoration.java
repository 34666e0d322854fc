/*
 * Reserves a header gap above each message that the data source marks as first in its group, and
 * draws that message's extra-data text in the gap. getItemOffsets makes the space and onDraw
 * paints beneath the rows. Both look messages up through messageAt, so rows whose positions are
 * pending or out of range get no header.
 */
package com.zennetra.picamera.home.tabmessage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.alarm.model.AlarmMessage;

/**
 * Writes the day above the first message of each day in the message list.
 */
public class MessageGroupItemDecoration extends RecyclerView.ItemDecoration {
    private final int headerHeight;
    private final int textPadding;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Stays null until setDataSource is called; until then no offsets or headers are applied.
     */
    private MessageDataSource dataSource;

    public MessageGroupItemDecoration(Context context) {
        headerHeight = context.getResources().getDimensionPixelSize(R.dimen.lazydimen_100);
        textPadding = context.getResources().getDimensionPixelSize(R.dimen.lazydimen_30);
        textPaint.setColor(Color.parseColor("#666666"));
        textPaint.setTextSize(context.getResources().getDimension(R.dimen.lazydimen_40));
    }

    public void setDataSource(MessageDataSource dataSource) {
        this.dataSource = dataSource;
    }

    private AlarmMessage messageAt(int position) {
        // Guards against rows that aren't bound to an adapter position, and against positions past
        // the current count while items are being removed.
        if (dataSource == null || position == RecyclerView.NO_POSITION || position >= dataSource.getCount()) {
            return null;
        }
        return dataSource.getItem2(position);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        AlarmMessage message = messageAt(parent.getChildAdapterPosition(view));
        if (message != null && dataSource.isFirstInGroup(message)) {
            outRect.top = headerHeight;
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            AlarmMessage message = messageAt(parent.getChildAdapterPosition(child));
            if (message != null && dataSource.isFirstInGroup(message) && message.getExtraData() != null) {
                // Centres the text in the gap. With a 100 px header and 40 px text, the baseline
                // sits 30 px above the row's top, so the glyphs span about 70 to 30 px above it.
                float baseline = child.getTop() - (headerHeight - textPaint.getTextSize()) / 2f;
                c.drawText(message.getExtraData(), textPadding, baseline, textPaint);
            }
        }
    }
}
