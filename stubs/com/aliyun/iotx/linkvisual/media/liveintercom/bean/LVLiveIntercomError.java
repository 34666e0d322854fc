package com.aliyun.iotx.linkvisual.media.liveintercom.bean;

// Stand-in for the LinkVisual media SDK (not served): an error of a talk session.
public class LVLiveIntercomError extends Exception {
    private final int code;

    public LVLiveIntercomError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "LVLiveIntercomError{code=" + code + ", message=" + getMessage() + "}";
    }
}
