package com.zennetra.picamera.iotdevice.property;

import android.util.ArrayMap;

import java.util.Map;

/**
 * A shared source of capability properties, keyed by identifier, that several device states can read.
 */
public class DeviceProperties {
    private final Map<String, String> properties = new ArrayMap<>();

    public synchronized Map<String, String> getProperties() {
        Map<String, String> snapshot = new ArrayMap<>(properties.size());
        snapshot.putAll(properties);
        return snapshot;
    }

    public synchronized void setProperties(Map<String, String> values) {
        properties.clear();
        if (values != null) {
            properties.putAll(values);
        }
    }
}
