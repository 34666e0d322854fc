package com.zennetra.picamera.bean.settings;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.response.CommonResponse;

/**
 * Whether the camera can be reached on the local network, as its setting reply gives it and as it
 * is sent back to change it.
 */
public class LocalAccessInfo extends CommonResponse {
    @SerializedName("enable")
    private int enable;

    public boolean isLanEnabled() {
        return enable == 1;
    }

    public void setLanEnabled(boolean enabled) {
        this.enable = enabled ? 1 : 0;
    }
}
