package com.zennetra.picamera.response.cloud;

import com.google.gson.annotations.SerializedName;

/**
 * Whether the free (presented) cloud storage package of a device can still be taken:
 * status as the server gives it.
 */
public class PresentedResponse {
    @SerializedName("status")
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
