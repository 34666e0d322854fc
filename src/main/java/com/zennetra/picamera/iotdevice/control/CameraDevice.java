package com.zennetra.picamera.iotdevice.control;

/**
 * Capabilities of a camera whose live view may only play for a limited time at once.
 */
public class CameraDevice extends IotDevice {

    public CameraDevice(String productKey, String iotId) {
        super(productKey, iotId);
    }

    /**
     * Longest live play in minutes, from the "play_time_limit" capability; 0 for no limit.
     */
    public int getPlayTimeLimit() {
        return getIntProperty("play_time_limit");
    }
}
