/*
 * Reports the selected count and a contains flag after a selection change.
 */
package com.zennetra.picamera.callback;

public interface SelectionListener {
    void onItemSelected(int count, boolean contains);
}
