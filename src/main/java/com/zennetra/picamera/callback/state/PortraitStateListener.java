package com.zennetra.picamera.callback.state;

/**
 * Told when the screen turns between portrait and landscape.
 */
public interface PortraitStateListener {

    void setPortrait(boolean isPortrait);
}
