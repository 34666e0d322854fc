package com.zennetra.picamera.callback.state;

/**
 * Told when a panorama is being made, during which the controls stay locked.
 */
public interface PanelStateListener extends ViewStateDelegation {

    boolean isOnMakingPanorama();

    void setMakingPanorama(boolean isOnMakingPanorama);
}
