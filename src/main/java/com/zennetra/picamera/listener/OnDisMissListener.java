/*
 * Single callback that reports a dismissal together with an integer state.
 */
package com.zennetra.picamera.listener;

public interface OnDisMissListener {
    void onDismiss(int state);
}
