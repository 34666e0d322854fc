/*
 * Callback that carries only the position of a selected item.
 */
package com.zennetra.picamera.listener;

public interface OnitemSelectListener {
    void onItemSelect(int position);
}
