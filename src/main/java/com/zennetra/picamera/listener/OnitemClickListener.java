/*
 * Callback that carries only the position of a clicked item.
 */
package com.zennetra.picamera.listener;

public interface OnitemClickListener {
    void onItemClick(int position);
}
