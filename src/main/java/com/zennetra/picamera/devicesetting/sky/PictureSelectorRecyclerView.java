/*
 * Adds single-tap handling to a RecyclerView whose adapter is an OptionalAdapter, keeping at most
 * one item selected. A touch listener feeds every event to a GestureDetector; when it reports a
 * single tap, the child under the finger is found and its position goes to onItemTapped, which
 * rewrites the selection flags in the adapter's list, redraws and notifies the listener.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.bean.Selectable;

import java.util.List;

/**
 * A grid of pictures of which at most one is selected: tapping a picture selects it and clears
 * the others, tapping the selected one clears it. Each change is reported with the position and
 * whether the picture is now selected.
 */
public class PictureSelectorRecyclerView extends RecyclerView {

    public interface OnItemSelectedListener {
        void onItemSelected(int position, boolean selected);
    }

    private OnItemSelectedListener itemSelectedListener;

    public PictureSelectorRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public PictureSelectorRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true marks the tap as handled, so onTouchEvent reports it to the touch
                // listener below.
                return true;
            }
        });
        addOnItemTouchListener(new SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                if (detector.onTouchEvent(e)) {
                    View child = rv.findChildViewUnder(e.getX(), e.getY());
                    if (child != null) {
                        onItemTapped(rv.getChildAdapterPosition(child));
                    }
                }
                // Always false, so the RecyclerView still scrolls and the row views still receive
                // the touch.
                return false;
            }
        });
    }

    public void setItemSelectedListener(OnItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    private void onItemTapped(int position) {
        // Taps between rows, or an adapter of another type, are ignored.
        if (position == NO_POSITION || !(getAdapter() instanceof OptionalAdapter)) {
            return;
        }
        OptionalAdapter<?> adapter = (OptionalAdapter<?>) getAdapter();
        List<? extends Selectable> items = adapter.getItems();
        // e.g. tapping position 2 while 2 is selected gives selected = false and clears every
        // item; tapping 2 while 0 is selected sets only 2.
        boolean selected = !items.get(position).isSelected();
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(i == position && selected);
        }
        adapter.notifyDataSetChanged();
        if (itemSelectedListener != null) {
            itemSelectedListener.onItemSelected(position, selected);
        }
    }
}
