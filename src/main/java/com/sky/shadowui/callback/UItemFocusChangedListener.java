/*
 * Callback reporting focus on a RecyclerView item view at a position.
 */
package com.sky.shadowui.callback;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface UItemFocusChangedListener {
    void onItemFocus(RecyclerView parent, View itemView, int position);
}
