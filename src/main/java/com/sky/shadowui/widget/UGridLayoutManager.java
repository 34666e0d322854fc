/*
 * A GridLayoutManager that sets the RecyclerView's size from its items rather than from what the
 * parent offers. onMeasure takes the scrolling axis's size straight from the measure spec. It
 * sizes the other axis by measuring item views from the recycler, and caches that size in a field.
 * The cached size is computed only while it is 0, so later measures reuse it. An empty adapter
 * falls back to the normal GridLayoutManager measure.
 */
package com.sky.shadowui.widget;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class UGridLayoutManager extends GridLayoutManager {
    
    /**
     * Cached results; the cross-axis value is computed once and then kept for later passes.
     */
    private int measuredWidth = 0;
    private int measuredHeight = 0;
    /**
     * Only read for horizontal grids: when true, sums item heights instead of multiplying one.
     */
    private boolean isWholeMeasure = false;
    
    public UGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public UGridLayoutManager(Context context, int spanCount) {
        this(context, spanCount, RecyclerView.VERTICAL, false);
    }

    public void setWholeMeasure(boolean wholeMeasure) {
        isWholeMeasure = wholeMeasure;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        // Nothing to measure, so the default sizing is used and the cached fields stay untouched.
        if (state.getItemCount() == 0) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }
        if (getOrientation() == RecyclerView.VERTICAL) {    //RecyclerView是竖向滚动的
            measuredHeight = View.MeasureSpec.getSize(heightSpec);
            // Computed once. Example: item 100 wide with decorations 5 and 5, spanCount 3, gives
            // 330. Padding 10 on each side then makes 350.
            if (measuredWidth == 0) {
                View item = null;
                try {
                    // 取第一个itemView，失败时只计算padding
                    item = recycler.getViewForPosition(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (item != null) {
                    measureChild(item, 0, 0);
                    measuredWidth = (item.getMeasuredWidth() + getLeftDecorationWidth(item) + getRightDecorationWidth(item)) * getSpanCount();
                }
                // Added even when the item could not be fetched, so width is then just the
                // padding. If that is 0, the next measure tries again.
                measuredWidth += getPaddingLeft() + getPaddingRight();
            }
        } else {    //RecyclerView是横向滚动的
            measuredWidth = View.MeasureSpec.getSize(widthSpec);
            if (measuredHeight == 0) {
                // Example: spanCount 3 with only 2 items sums 2 heights. Because measuredHeight
                // starts at 0 under the guard, += begins from zero.
                if (isWholeMeasure) {
                    //累加前 spanCount 个 item 的高度作为布局高度
                    final int itemCount = Math.min(getItemCount(), getSpanCount());
                    for (int i = 0; i < itemCount; i++) {
                        View item = recycler.getViewForPosition(i);
                        measureChild(item, 0, 0);
                        measuredHeight += item.getMeasuredHeight() + getTopDecorationHeight(item) + getBottomDecorationHeight(item);
                    }
                } else {
                    View item = recycler.getViewForPosition(0);
                    if (item != null) {
                        measureChild(item, 0, 0);
                        // Assumes every row matches item 0: height 40 plus decorations 0 and
                        // spanCount 4 give 160.
                        measuredHeight = (item.getMeasuredHeight() + getTopDecorationHeight(item) + getBottomDecorationHeight(item)) * getSpanCount();
                    }
                }
            }
        }
        // Both values are set directly, ignoring the spec mode.
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

}
