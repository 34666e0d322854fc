package com.zennetra.picamera.utils;

import android.graphics.Rect;

import java.util.ArrayDeque;

/**
 * Small pool of Rect objects for drawing and hit tests, so no Rect is allocated per frame. Holds
 * at most maxSize released rects; acquire makes a new one when the pool is empty.
 */
public class RectPool {
    private final ArrayDeque<Rect> pool;
    private final int maxSize;

    public RectPool(int maxSize) {
        this.maxSize = maxSize;
        this.pool = new ArrayDeque<>(maxSize);
    }

    public synchronized Rect acquire() {
        Rect rect = pool.poll();
        return rect != null ? rect : new Rect();
    }

    public synchronized void release(Rect rect) {
        if (rect != null && pool.size() < maxSize) {
            rect.setEmpty();
            pool.push(rect);
        }
    }
}
