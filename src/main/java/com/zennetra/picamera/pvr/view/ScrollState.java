package com.zennetra.picamera.pvr.view;

/**
 * How far and which way the ruler was scrolled during one touch seek.
 */
public class ScrollState {

    public static final int DIRECTION_NONE = 0;
    /** Content moved right: the ruler went back in time. */
    public static final int DIRECTION_BACKWARD = 1;
    /** Content moved left: the ruler went forward in time. */
    public static final int DIRECTION_FORWARD = 2;

    private final float totalDistance;
    private final int direction;

    public ScrollState(float totalDistance) {
        this.totalDistance = totalDistance;
        if (totalDistance > 0) {
            direction = DIRECTION_BACKWARD;
        } else if (totalDistance < 0) {
            direction = DIRECTION_FORWARD;
        } else {
            direction = DIRECTION_NONE;
        }
    }

    public float getTotalDistance() {
        return totalDistance;
    }

    public int getDirection() {
        return direction;
    }

    public boolean isForward() {
        return DIRECTION_FORWARD == direction;
    }

    public boolean isBackward() {
        return DIRECTION_BACKWARD == direction;
    }

    @Override
    public String toString() {
        return "totalDistance: " + totalDistance + ", direction: " + direction;
    }
}
