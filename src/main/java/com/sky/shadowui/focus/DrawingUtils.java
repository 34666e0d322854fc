package com.sky.shadowui.focus;

import android.view.View;
import android.view.ViewGroup;

/**
 * Drawing order for the Clip layouts: children keep their order, except that the child holding
 * focus is drawn last, so its zoom and shadow lie over its neighbours.
 */
public class DrawingUtils {

    public static int getChildDrawingOrder(ViewGroup parent, int childCount, int drawingPosition) {
        View focused = parent.getFocusedChild();
        int focusedIndex = focused != null ? parent.indexOfChild(focused) : -1;
        if (focusedIndex < 0 || focusedIndex >= childCount) {
            return drawingPosition;
        }
        if (drawingPosition == childCount - 1) {
            return focusedIndex;
        }
        return drawingPosition >= focusedIndex ? drawingPosition + 1 : drawingPosition;
    }
}
