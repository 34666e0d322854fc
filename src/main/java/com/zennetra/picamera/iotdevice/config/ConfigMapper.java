package com.zennetra.picamera.iotdevice.config;

import android.util.ArrayMap;
import android.text.TextUtils;

import java.util.Map;

/**
 * Maps capability values read from an asset onto the form the device state reads: boolean text
 * becomes "1" or "0", every other value is kept as it is.
 */
public class ConfigMapper {

    public static Map<String, String> mapProperties(Map<String, String> source) {
        Map<String, String> result = new ArrayMap<>();
        if (source == null) {
            return result;
        }
        for (Map.Entry<String, String> entry : source.entrySet()) {
            String value = entry.getValue();
            if (TextUtils.equals("true", value)) {
                value = "1";
            } else if (TextUtils.equals("false", value)) {
                value = "0";
            }
            result.put(entry.getKey(), value);
        }
        return result;
    }
}
