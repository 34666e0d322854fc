/*
 * FrameLayout that creates an inner content FrameLayout in its constructor and accepts at most one
 * more child besides it. A custom drawing order maps positions to children in reverse.
 */
package com.zennetra.picamera.home.tabcamera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DragRootLayout extends FrameLayout implements DragLayoutMarker {

    private static final String TAG = DragRootLayout.class.getSimpleName();


    private FrameLayout contentLayout;

    public DragRootLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        contentLayout = new FrameLayout(context);
        // The internal content frame does not count toward the one allowed general child.
        addView(contentLayout);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The content frame is child 0, so a second general child makes the count 2 and a third
        // add is rejected. The other addView overloads of ViewGroup pass through this method, so
        // the limit holds for all of them.
        if (child != contentLayout && getChildCount() >= 2) {
            throw new IllegalStateException("DragRootLayout can host only one general child.");
        }
        super.addView(child, index, params);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Position i maps to index childCount-1-i; for example, with two children position 0 draws
        // child 1. A single child is returned as is.
        if (childCount > 1) {
            return childCount - 1 - i;
        }
        return i;
    }
}
