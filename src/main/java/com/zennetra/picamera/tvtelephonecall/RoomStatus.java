package com.zennetra.picamera.tvtelephonecall;

import com.google.gson.annotations.SerializedName;

/**
 * The state of a call room; a call can be answered only while its room is available.
 */
public class RoomStatus {
    @SerializedName("available")
    private boolean available;

    public boolean isAvailable() {
        return available;
    }
}
