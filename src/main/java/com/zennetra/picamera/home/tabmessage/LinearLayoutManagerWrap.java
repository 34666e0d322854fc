package com.zennetra.picamera.home.tabmessage;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager that survives the "inconsistency detected" crash of RecyclerView when
 * the data changes during a layout pass: the pass is dropped and the next one catches up.
 */
public class LinearLayoutManagerWrap extends LinearLayoutManager {
    private static final String TAG = "LinearLayoutManagerWrap";

    public LinearLayoutManagerWrap(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.w(TAG, "onLayoutChildren: " + e);
        }
    }
}
