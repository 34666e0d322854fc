package com.zennetra.picamera.pvr.view;

/**
 * Sums the horizontal scroll of one touch seek (drag and fling).
 */
public class ScrollAccumulator {

    private float totalDistance = 0;

    public void add(float dx) {
        totalDistance += dx;
    }

    public ScrollState getScrollState() {
        return new ScrollState(totalDistance);
    }

    public void reset() {
        totalDistance = 0;
    }
}
