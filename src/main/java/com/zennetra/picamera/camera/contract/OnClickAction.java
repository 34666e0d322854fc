package com.zennetra.picamera.camera.contract;

/**
 * What a control of the live screen does when tapped.
 */
public interface OnClickAction {
    void performAction();
}
