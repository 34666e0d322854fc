/*
 * Contract for a helper that takes the focus, scroll, key and drawing-order calls for a
 * URecyclerView's items. It learns item spacing and the URecyclerView it works on through a
 * Callback, given via setChildFocusEventHelperCallback.
 */
package com.sky.shadowui.widget;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;

/**
 * <p>功能：UChildFocusEventHelper 负责处理UGridLayout里面的Item焦点事件</p>
 */
public interface UChildFocusEventHelper {

    /**
     * Supplies horizontal and vertical item spacing and the URecyclerView the helper works on.
     */
    interface Callback {

        int getItemHorizontalSpacing();

        int getItemVerticalSpacing();

        URecyclerView getAttachView();

    }

    void setChildFocusEventHelperCallback(final Callback callback);

    void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect);

    void onScrollStateChanged(int state);

    void onScrolled(int dx, int dy);

    boolean dispatchKeyEvent(KeyEvent event);

    boolean isClipDraw(View view);

    int getChildDrawingOrder(int childCount, int drawingPosition);

}
