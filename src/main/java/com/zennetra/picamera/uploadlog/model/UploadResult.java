/*
 * Gson model of the reply to a log upload, with a string code and message and the numeric id that
 * names the upload; toString prints all three.
 */
package com.zennetra.picamera.uploadlog.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to a log upload: the id the feedback then refers to.
 */
public class UploadResult {
    @SerializedName("code")
    private String code;

    @SerializedName("msg")
    private String message;

    /**
     * A reply without this field leaves it at 0.
     */
    @SerializedName("uploadLogId")
    private int uploadLogId;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getUploadLogId() {
        return uploadLogId;
    }

    @Override
    public String toString() {
        return "UploadResult{code='" + code + "', message='" + message + "', uploadLogId=" + uploadLogId + "}";
    }
}
