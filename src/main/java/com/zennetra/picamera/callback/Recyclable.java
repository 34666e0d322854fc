package com.zennetra.picamera.callback;

/**
 * Exposes running state plus separate pause and recycle steps.
 */
public interface Recyclable {
    boolean isRunning();
    void pause();
    void recycle();
}
