/*
 * Callbacks for player start, pause and stop, and for the start and end of a seek.
 */
package com.zennetra.picamera.callback;

public interface PlayerEventListener {
    void onStartPlay();

    void onPausePlay();

    void onStopPlay();

    void onSeekStart();

    void onSeekEnd();
}
