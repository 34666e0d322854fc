package com.zennetra.picamera.utils;

/**
 * Recycled mark of a pooled object: set by recycle, cleared when the object is taken into use
 * again (markInUse, also named pause). isRecycled (also named isRunning) reads the mark, so a
 * second release of the same object can be refused.
 */
public class RecyclableHelper {
    private volatile boolean recycled;

    public void recycle() {
        recycled = true;
    }

    public void markInUse() {
        recycled = false;
    }

    public void pause() {
        markInUse();
    }

    public boolean isRecycled() {
        return recycled;
    }

    public boolean isRunning() {
        return recycled;
    }
}
