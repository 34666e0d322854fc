package com.zennetra.picamera.callback.state;

/**
 * A control that is locked while a panorama is being made.
 */
public interface PanoramaState {
    boolean isOnMakingPanorama();

    void setOnMakingPanorama(boolean onMakingPanorama);
}
