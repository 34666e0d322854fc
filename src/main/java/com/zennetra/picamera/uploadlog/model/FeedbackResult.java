/*
 * Gson model of the server's reply to a feedback, with code and message kept as strings; toString
 * prints both for logging.
 */
package com.zennetra.picamera.uploadlog.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to a feedback that follows a log upload.
 */
public class FeedbackResult {
    @SerializedName("code")
    private String code;

    @SerializedName("msg")
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "FeedbackResult{code='" + code + "', message='" + message + "'}";
    }
}
