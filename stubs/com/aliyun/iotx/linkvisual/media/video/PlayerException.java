package com.aliyun.iotx.linkvisual.media.video;

// Stand-in for the LinkVisual media SDK (not served): a player error with code and sub code.

import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerError;

public class PlayerException extends Exception {
    private final int code;
    private final int subCode;

    public PlayerException(int code, String message) {
        this(code, 0, message);
    }

    public PlayerException(int code, int subCode, String message) {
        super(message);
        this.code = code;
        this.subCode = subCode;
    }

    public PlayerException(LVPlayerError error) {
        this(error.getCode(), error.getSubCode(), error.getMessage());
    }

    public int getCode() {
        return code;
    }

    public int getSubCode() {
        return subCode;
    }

    @Override
    public String toString() {
        return "PlayerException{code=" + code + ", subCode=" + subCode + ", message=" + getMessage() + "}";
    }
}
