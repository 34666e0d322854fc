package com.zennetra.picamera.response.upgrade;

import com.google.gson.annotations.SerializedName;

/**
 * The state of a device's firmware upgrade: status 0 waits for confirmation, 1 upgrading, 2 and 3
 * failed, 4 done; step is the progress and desc says what went wrong.
 */
public class UpgradeStateInfo {
    @SerializedName("upgradeStatus")
    private int status;

    @SerializedName("step")
    private int step;

    @SerializedName("desc")
    private String errorMessage;

    public int getStatus() {
        return status;
    }

    public int getStep() {
        return step;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
