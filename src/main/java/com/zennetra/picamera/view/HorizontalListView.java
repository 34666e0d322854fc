/*
 * A HorizontalScrollView whose single child is a horizontal LinearLayout. Each setSpeedInfoList
 * call fills it with one centred TextView per OptionItem. The items list and the container's
 * children stay index for index, so a position means the same option in both. select marks only
 * the child at that index as selected, which the tab_text colour state list then shows. A tap both
 * selects and notifies the listener; setSelectItem selects by text without notifying.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.pvr.OptionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal row of options (playback speeds); tapping one selects it and tells the listener its
 * index and item.
 */
public class HorizontalListView extends HorizontalScrollView {

    /** Callers implement one of the two names; both are called. */
    public interface OnSelectedChangeListener {
        /**
         * Both methods have empty defaults, so an implementer can override just one of them. On
         * each tap they are called in this order.
         */
        default void onSelectedChange(int index, Object value) {
        }

        default void onSelectedChanged(int pos, Object data) {
        }
    }

    private final LinearLayout container;
    /**
     * A separate list from the caller's, so later changes to that list do not shift the indices
     * used by the click listeners.
     */
    private final List<OptionItem> items = new ArrayList<>();
    private OnSelectedChangeListener listener;

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        // HorizontalScrollView takes a single direct child. Wrapping its width lets the row scroll
        // once it is wider than this view.
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnSelectedChangeListener(OnSelectedChangeListener listener) {
        this.listener = listener;
    }

    public void setSpeedInfoList(List<OptionItem> list) {
        items.clear();
        container.removeAllViews();
        // A null list leaves the row empty, just as an empty list does.
        if (list == null) {
            return;
        }
        items.addAll(list);
        // Converts 12 dp to pixels; for example, a density of 2 gives 24 px on every side.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.size(); i++) {
            // Final copies so each anonymous click listener keeps its own index and item.
            final int index = i;
            final OptionItem item = items.get(i);
            TextView itemView = new TextView(getContext());
            itemView.setText(item.getText());
            itemView.setGravity(Gravity.CENTER);
            itemView.setPadding(padding, padding, padding, padding);
            itemView.setTextColor(getResources().getColorStateList(R.color.tab_text));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection happens before the listeners run, and they are called even when
                    // the already-selected option is tapped again.
                    select(index);
                    if (listener != null) {
                        listener.onSelectedChange(index, item);
                        listener.onSelectedChanged(index, item);
                    }
                }
            });
            container.addView(itemView);
        }
    }

    /** Marks the option with this text as selected. */
    public void setSelectItem(String text) {
        // The first option with matching text wins; if none matches, the current selection is left
        // unchanged. TextUtils.equals also treats two nulls as equal.
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(items.get(i).getText(), text)) {
                select(i);
                return;
            }
        }
    }

    private void select(int index) {
        for (int i = 0; i < container.getChildCount(); i++) {
            // Every other child is cleared, so at most one option shows as selected.
            container.getChildAt(i).setSelected(i == index);
        }
    }
}
