package com.zennetra.picamera.iotdevice.property;

import android.util.ArrayMap;

import java.util.Map;

/**
 * A shared source of capability properties, keyed by identifier, that several device states can read.
 */
public class DeviceProperties {
    private final Map<String, String> properties = new ArrayMap<>();

    public synchronized Map<String, String> getProperties() {
        return properties;
    }

    public synchronized void setProperties(Map<String, String> values) {
        properties.clear();
        if (values != null) {
            properties.putAll(values);
        }
    }
}
