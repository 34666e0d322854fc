package com.zennetra.picamera.pvr.view;

/**
 * A finger position on the time ruler with the ruler time under it and the tick step in effect
 * when it was taken.
 */
public class TouchPoint {

    private float x;
    private float y;
    private long timeMillSec;
    private float tickStep;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public long getTimeMillSec() {
        return timeMillSec;
    }

    public void setTimeMillSec(long timeMillSec) {
        this.timeMillSec = timeMillSec;
    }

    public float getTickStep() {
        return tickStep;
    }

    public void setTickStep(float tickStep) {
        this.tickStep = tickStep;
    }
}
