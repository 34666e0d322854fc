package com.zennetra.picamera.iotdevice.util;

import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.DeviceProperties;
import com.zennetra.picamera.iotdevice.control.Ssc335Device;
import com.zennetra.picamera.iotdevice.nvr.NvrIotDevice;

/**
 * What kind of device a device object from IotDeviceFactory is, and what follows from it. The
 * factory makes NVRs as NvrIotDevice, the special IPC models as DeviceProperties and the standard
 * IPC models as CommonDevice (SSC335 boards as Ssc335Device). null is none of them.
 */
public class DeviceCapabilities {

    private DeviceCapabilities() {
    }

    public static boolean isNvrDevice(Object device) {
        return device instanceof NvrIotDevice;
    }

    public static boolean isIpcDevice(Object device) {
        return device instanceof DeviceProperties || device instanceof CommonDevice;
    }

    /**
     * SSC335 boards take firmware without burning a new image.
     */
    public static boolean isNoBurnDevice(Object device) {
        return device instanceof Ssc335Device;
    }

    /**
     * The special IPC models talk with 16 kHz audio.
     */
    public static boolean uses16kAudio(Object device) {
        return device instanceof DeviceProperties;
    }

    /**
     * The standard IPC models talk with 8 kHz audio.
     */
    public static boolean uses8kAudio(Object device) {
        return device instanceof CommonDevice;
    }
}
