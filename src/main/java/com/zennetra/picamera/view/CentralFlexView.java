/*
 * A horizontal, centred LinearLayout that discards and rebuilds all of its children on every
 * setAdapter call, running createView then bindView for each position. Views are never reused or
 * rebound afterwards, so changes to the adapter's data show only when setAdapter is called again.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A row of equally spaced item views, centred, built from a ViewAdapter.
 */
public class CentralFlexView extends LinearLayout {

    /**
     * Supplies the item views: getCount items, each made by createView and filled by bindView.
     */
    public abstract static class ViewAdapter {
        public abstract int getCount();

        public abstract View createView(ViewGroup parent);

        public abstract void bindView(View view, int position);
    }

    private ViewAdapter adapter;

    public CentralFlexView(Context context) {
        this(context, null);
    }

    public CentralFlexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setAdapter(ViewAdapter adapter) {
        this.adapter = adapter;
        // Old items are removed first, so a null adapter leaves the row empty.
        removeAllViews();
        if (adapter == null) {
            return;
        }
        // getCount is called again on every pass of the loop.
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.createView(this);
            adapter.bindView(item, i);
            // A width of 0 with weight 1 gives each item an equal share of the row. For example, 4
            // items in 400 px each get a 100 px slot, with the item centred in its slot.
            LayoutParams params = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            params.gravity = Gravity.CENTER;
            addView(item, params);
        }
    }

    public ViewAdapter getAdapter() {
        return adapter;
    }
}
