/*
 * Single callback reporting the index at which a selected device sits.
 */
package com.zennetra.picamera.nvr.listener;

public interface IndexListener {

    /**
     *
     * @param index 该设备所在的id
     */
    void onIndexSelected(int index);
}
