/*
 * Wraps the JSON data object as a map from string keys to boxed integer values; the map is null
 * when the data key is missing.
 */
package com.zennetra.picamera.iotresponse.message;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class EventCounts {
    @SerializedName("data")
    private Map<String, Integer> data;

    public Map<String, Integer> getData() {
        return data;
    }

    public void setData(Map<String, Integer> mData) {
        data = mData;
    }
}
