package com.zennetra.picamera.callback.state;

/**
 * A control that shows differently in the portrait and the full-screen player layout.
 */
public interface PlayerLayoutAware {
    void setPortrait(boolean isPortrait);
}
