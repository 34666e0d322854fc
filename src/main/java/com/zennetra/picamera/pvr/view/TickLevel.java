package com.zennetra.picamera.pvr.view;

/**
 * One scale of the time ruler: the time between two adjacent marks, how a time is snapped to the
 * scale, and which mark level (TICK_LEVEL_*, 0 for none) a time gets.
 * Each pair of methods names the same value; an implementation writes one of each pair.
 */
public interface TickLevel {

    default long getStepMillSec() {
        return getUnitTickTimeLength();
    }

    default long getUnitTickTimeLength() {
        return getStepMillSec();
    }

    default long snapTime(long millSec) {
        return alignTime(millSec);
    }

    default long alignTime(long timeInMillis) {
        return snapTime(timeInMillis);
    }

    default int getLevel(long millSec) {
        return getTickMarkType(millSec);
    }

    default int getTickMarkType(long timeInMillis) {
        return getLevel(timeInMillis);
    }
}
