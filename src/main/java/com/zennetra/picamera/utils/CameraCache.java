package com.zennetra.picamera.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Values the live screen keeps for its camera while it is open; release() drops them all.
 */
public class CameraCache {

    private final Map<String, Object> values = new HashMap<>();

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    public synchronized Object get(String key) {
        return values.get(key);
    }

    public synchronized void release() {
        values.clear();
    }
}
