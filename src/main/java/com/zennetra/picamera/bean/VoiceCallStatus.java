/*
 * Holds a call status code and the time it was updated, read from JSON and annotated
 * TargetJsonORM.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class VoiceCallStatus {

    /**
     * Kept as the raw string from the JSON key updatetime; nothing here parses it.
     */
    @SerializedName("updatetime")
    private String  updateTime;
    /**
     * A missing status key leaves 0.
     */
    @SerializedName("status")
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    @Override
    public String toString() {
        return "VoiceCallStatus{" +
                "updateTime='" + updateTime + '\'' +
                ", status=" + status +
                '}';
    }
}
