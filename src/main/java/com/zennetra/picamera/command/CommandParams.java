/*
 * Collects command options as string key-value pairs and renders them as a " -key value" argument
 * string.
 */
package com.zennetra.picamera.command;

import androidx.collection.ArrayMap;

import java.util.Map;

public class CommandParams {

    /**
     * One value per key: putting an existing key replaces it, and ArrayMap's iteration order, not
     * insertion order, sets the argument order.
     */
    private Map<String, String> params = new ArrayMap<>();

    /**
     * An empty map gives ""; key w with value 640 gives " -w 640", and values are appended
     * unquoted.
     */
    public String toCommandArgs() {
        StringBuilder command = new StringBuilder();
        for (String key : params.keySet()) {
            command.append(" -").append(key).append(" ").append(params.get(key));
        }

        return command.toString();
    }

    public void putChar(String key, char value) {
        putString(key, String.valueOf(value));
    }

    public void putDouble(String key, double value) {
        putString(key, String.valueOf(value));
    }

    public void putFloat(String key, float value) {
        putString(key, String.valueOf(value));
    }

    public void putInt(String key, int value) {
        putString(key, String.valueOf(value));
    }

    public void putString(String key, String value) {
        params.put(key, value);
    }

    public void putShort(String key, short value) {
        putString(key, String.valueOf(value));
    }
}
