package com.sky.clientcommon;

import com.google.gson.Gson;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Turns objects into JSON text for log lines.
 */
public class JsonUtil {

    private static final Gson GSON = new Gson();

    /** Log priority (android.util.Log levels) set per tag. */
    private static final Map<String, Integer> LEVELS = new ConcurrentHashMap<>();

    /** JSON of the object; "null" for null, its toString() when it cannot be serialised. */
    public static String toJson(Object object) {
        if (object == null) {
            return "null";
        }
        try {
            return GSON.toJson(object);
        } catch (RuntimeException e) {
            return String.valueOf(object);
        }
    }

    public static void setLevel(String tag, int level) {
        if (tag != null) {
            LEVELS.put(tag, level);
        }
    }
}
