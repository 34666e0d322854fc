/*
 * An item decoration that gives every item the same gap on the side named by a string key. The key
 * is fixed at construction and matched again on each getItemOffsets call.
 */
package com.zennetra.picamera.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves a gap of the given pixels on one side of every item: "top_decoration",
 * "bottom_decoration", "left_decoration" or "right_decoration".
 */
public class RecyclerViewSpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final String side;
    private final int space;

    public RecyclerViewSpacesItemDecoration(String side, int space) {
        this.side = side;
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Any other key falls to default and adds no gap. A null side throws NullPointerException,
        // because a switch on a String calls its hashCode.
        switch (side) {
            case "top_decoration":
                // Only the named side is set; the other sides of outRect are left as they are.
                outRect.top = space;
                break;
            case "bottom_decoration":
                outRect.bottom = space;
                break;
            case "left_decoration":
                outRect.left = space;
                break;
            case "right_decoration":
                outRect.right = space;
                break;
            default:
                break;
        }
    }
}
