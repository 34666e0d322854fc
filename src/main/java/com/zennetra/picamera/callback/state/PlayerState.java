package com.zennetra.picamera.callback.state;

/**
 * A control whose state follows the player: started or stopped.
 */
public interface PlayerState {
    void setPlayerStarted(boolean playerStarted);

    void stop();
}
