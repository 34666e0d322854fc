package com.zennetra.picamera.utils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Hands an object from one screen to the next inside the process: put keeps it under a new key
 * that travels in the Intent, get gives it back by that key. Only the MAX_ENTRIES latest puts
 * are kept, so a recreated screen still finds its object while old ones are let go.
 */
public class DataHolder {
    private static final int MAX_ENTRIES = 16;
    private static final DataHolder INSTANCE = new DataHolder();

    private final Map<String, Object> data = new LinkedHashMap<String, Object>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Object> eldest) {
            return size() > MAX_ENTRIES;
        }
    };

    public static DataHolder getInstance() {
        return INSTANCE;
    }

    public synchronized String put(Object value) {
        String key = UUID.randomUUID().toString();
        data.put(key, value);
        return key;
    }

    /**
     * Null for an unknown, dropped or null key.
     */
    public synchronized Object get(String key) {
        return key == null ? null : data.get(key);
    }
}
