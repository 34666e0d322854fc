/*
 * Callback for a long press on a RecyclerView item, returning a boolean.
 */
package com.sky.shadowui.callback;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface UItemLongClickListener {
    boolean onItemLongClick(RecyclerView parent, View itemView, int position);
}
