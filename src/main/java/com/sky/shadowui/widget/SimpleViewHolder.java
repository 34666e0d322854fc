package com.sky.shadowui.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Wraps an item view as a RecyclerView holder with no extra fields.
 */
public class SimpleViewHolder extends RecyclerView.ViewHolder {

    public SimpleViewHolder(View itemView) {
        super(itemView);
    }
}
