package com.aliyun.iotx.linkvisual.media.player.bean;

// Stand-in for the LinkVisual media SDK (not served): an error a player reports.
public class LVPlayerError {
    private final int code;
    private final int subCode;
    private final String message;

    public LVPlayerError(int code, int subCode, String message) {
        this.code = code;
        this.subCode = subCode;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public int getSubCode() {
        return subCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "LVPlayerError{code=" + code + ", subCode=" + subCode + ", message=" + message + "}";
    }
}
