package com.zennetra.picamera.callback.state;

/**
 * Told when the player starts or stops.
 */
public interface PlayerStartedListener {

    void setPlayerStarted(boolean isPlayerStarted);

    /** The player stopped. */
    void stop();
}
