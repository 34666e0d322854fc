package com.zennetra.picamera.utils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Hands objects between screens of this process: an object is put under a generated key (a
 * string that fits an intent extra) and read back by that key. Objects are kept as they are, so
 * bitmaps and files pass too. The newest MAX_ENTRIES entries are kept.
 */
public class JsonUtils {
    private static final int MAX_ENTRIES = 16;
    private static final String KEY_PREFIX = "json_data_";
    private static final JsonUtils INSTANCE = new JsonUtils();

    private final AtomicLong nextKey = new AtomicLong();
    private final Map<String, Object> store = new LinkedHashMap<String, Object>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Object> eldest) {
            return size() > MAX_ENTRIES;
        }
    };

    public static JsonUtils getInstance() {
        return INSTANCE;
    }

    public static JsonUtils getParser() {
        return INSTANCE;
    }

    /** Keeps the object and returns its key. */
    public String put(Object data) {
        String key = KEY_PREFIX + nextKey.incrementAndGet();
        synchronized (store) {
            store.put(key, data);
        }
        return key;
    }

    /** The object kept under key, or null when the key is unknown. */
    public Object get(String key) {
        if (key == null) {
            return null;
        }
        synchronized (store) {
            return store.get(key);
        }
    }

    public String toJson(Object data) {
        return put(data);
    }

    public String putData(Object data) {
        return put(data);
    }

    public String serialize(Object data) {
        return put(data);
    }

    public String fileToJson(File file) {
        return put(file);
    }

    public Object fromJson(String key) {
        return get(key);
    }

    public Object getData(String key) {
        return get(key);
    }

    public Object deserialize(String key) {
        return get(key);
    }

    public Object getObject(String key) {
        return get(key);
    }

    public Object parse(String key) {
        return get(key);
    }
}
