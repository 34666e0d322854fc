package com.zennetra.picamera.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Hands an object from one screen to the next inside the process: put keeps it under a new key
 * that travels in the Intent, get gives it back by that key.
 */
public class DataHolder {
    private static final DataHolder INSTANCE = new DataHolder();

    private final Map<String, Object> data = new HashMap<>();

    public static DataHolder getInstance() {
        return INSTANCE;
    }

    public synchronized String put(Object value) {
        String key = UUID.randomUUID().toString();
        data.put(key, value);
        return key;
    }

    /**
     * Null for an unknown or null key.
     */
    public synchronized Object get(String key) {
        return key == null ? null : data.get(key);
    }
}
