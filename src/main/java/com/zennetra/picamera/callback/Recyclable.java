package com.zennetra.picamera.callback;

/**
 * Exposes running state plus separate pause and recycle steps.
 */
public interface Recyclable {
    // Implementers name the mark either isRunning/pause or isRecycled/markInUse; each pair
    // defaults to the other, so every implementer must override one of the pairs.
    default boolean isRunning() {
        return isRecycled();
    }

    default void pause() {
        markInUse();
    }

    void recycle();

    default boolean isRecycled() {
        return isRunning();
    }

    default void markInUse() {
        pause();
    }
}
