package com.zennetra.picamera.iotdevice.support;

import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.control.BaseDevice2;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.DeviceProperties;
import com.zennetra.picamera.iotdevice.nvr.NvrIotDevice;

/**
 * Tells the device families apart: cameras driven by JCP commands, cameras driven by properties,
 * and recorders. A null device belongs to none.
 */
public class DeviceCapabilities {

    /** A camera driven by JCP commands. */
    public static boolean isJcoDevice(IotDevice device) {
        return device instanceof CommonDevice;
    }

    /** A camera driven by property writes and service calls. */
    public static boolean isSkyDevice(IotDevice device) {
        return device instanceof DeviceProperties;
    }

    public static boolean isIpcDevice(IotDevice device) {
        return device instanceof BaseDevice2;
    }

    public static boolean isNvrDevice(IotDevice device) {
        return device instanceof NvrIotDevice;
    }

    /**
     * A camera whose firmware is not burnt in the factory process; none of the known models is.
     */
    public static boolean isNoBurnDevice(IotDevice device) {
        return false;
    }

    /** Property-driven cameras talk with 16 kHz audio. */
    public static boolean uses16kAudio(IotDevice device) {
        return device instanceof DeviceProperties;
    }

    /** JCP cameras talk with 8 kHz audio. */
    public static boolean uses8kAudio(IotDevice device) {
        return device instanceof CommonDevice;
    }

    /** JCP cameras list every record type at once (type 99). */
    public static boolean supportsAllRecordTypes(IotDevice device) {
        return device instanceof CommonDevice;
    }
}
