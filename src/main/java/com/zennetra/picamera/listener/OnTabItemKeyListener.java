/*
 * Key callback for a RecyclerView item that receives its holder, position, key event and key code.
 */
package com.zennetra.picamera.listener;

import android.view.KeyEvent;

import androidx.recyclerview.widget.RecyclerView;

public interface OnTabItemKeyListener {
    boolean onItemKey(RecyclerView.ViewHolder holder, int position, KeyEvent event, int keyCode);
}
