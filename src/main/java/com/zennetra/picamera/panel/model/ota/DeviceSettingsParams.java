package com.zennetra.picamera.panel.model.ota;

/**
 * Parameters of the firmware query of the NVR info screen, sent as a flat string map.
 */
public class DeviceSettingsParams {
}
