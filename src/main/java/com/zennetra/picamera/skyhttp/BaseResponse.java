/*
 * Holds the code and message Gson reads from an answer and judges success only by the code being
 * exactly 200, never by the HTTP status.
 */
package com.zennetra.picamera.skyhttp;

import com.google.gson.annotations.SerializedName;

/**
 * Common envelope of the account server's answers: a result code (200 on success) and a message.
 */
public class BaseResponse {
    public static final int SUCCESS_CODE = 200;

    @SerializedName("code")
    private int code;

    @SerializedName(value = "message", alternate = {"msg"})
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Same value as getMessage, for callers that use the shorter name.
     */
    public String getMsg() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * For example, code 200 gives true, while 0 (what the field holds when the JSON has no code)
     * gives false.
     */
    public boolean isSuccess() {
        return code == SUCCESS_CODE;
    }

    @Override
    public String toString() {
        return "BaseResponse{code=" + code + ", message='" + message + "'}";
    }
}
