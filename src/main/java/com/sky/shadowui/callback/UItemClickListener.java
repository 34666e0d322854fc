/*
 * Callback for a click on a RecyclerView item view at a position.
 */
package com.sky.shadowui.callback;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface UItemClickListener {
    void onItemClick(RecyclerView parent, View itemView, int position);
}
