package com.zennetra.picamera.callback.state;

/**
 * Follows the live player.
 */
public interface PlayStateListener extends ViewStateDelegation {

    default void setCapacity(boolean hasCapacity) {
    }
}
