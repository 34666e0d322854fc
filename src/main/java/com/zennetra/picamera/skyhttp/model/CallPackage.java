/*
 * Read-only bean that Gson fills from a device's call package answer. Any field missing from the
 * JSON keeps its Java default, so an absent package reads as inactive with zero calls left and no
 * phones.
 */
package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;

/**
 * Unattended-call package of a device: whether it is active, the calls left, its expiry, the
 * phones to call and the reminder settings.
 */
public class CallPackage {
    @SerializedName("callPackageActive")
    private boolean callPackageActive;
    @SerializedName("reminderStatus")
    private boolean reminderStatus;
    @SerializedName("surplusCallCount")
    private int surplusCallCount;
    /**
     * The expiry stays as the server's text; nothing here parses or compares it.
     */
    @SerializedName("expireTime")
    private String expireTime;
    @SerializedName("answerPhone")
    private String answerPhone;
    @SerializedName("sparePhone")
    private String sparePhone;
    /**
     * Kept as the raw number the server sends; no unit is applied here.
     */
    @SerializedName("callInterval")
    private int callInterval;
    /**
     * Unlike reminderStatus, this switch arrives as a number rather than a boolean, so callers
     * compare its value instead of testing it as true or false.
     */
    @SerializedName("offLineRemindSwitch")
    private int offLineRemindSwitch;

    public boolean isCallPackageActive() {
        return callPackageActive;
    }

    public boolean isReminderStatus() {
        return reminderStatus;
    }

    public int getSurplusCallCount() {
        return surplusCallCount;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public String getAnswerPhone() {
        return answerPhone;
    }

    public String getSparePhone() {
        return sparePhone;
    }

    public int getCallInterval() {
        return callInterval;
    }

    public int getOffLineRemindSwitch() {
        return offLineRemindSwitch;
    }
}
