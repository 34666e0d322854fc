package com.zennetra.picamera.upgrade2;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the app store to a query by package name; code 0 means found.
 */
public class ApiResponse {
    @SerializedName("code")
    private int code;

    @SerializedName("msg")
    private String message;

    @SerializedName("data")
    private AppDetails appDetails;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public AppDetails getAppDetails() {
        return appDetails;
    }
}
