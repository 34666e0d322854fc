/*
 * Pairs a numeric error code with a readable message and is handed to WifiConnectListener when a
 * connection attempt fails; toString gives a compact form for logs.
 */
package com.zennetra.picamera.onvif.utils;

import androidx.annotation.NonNull;

/**
 * 错误码及错误信息
 */
public class OnvifError {

    /**
     * 超时
     */
    public static final int CODE_TIMEOUT = 10000;

    /**
     * 密码错误
     */
    public static final int CODE_WIFI_PASSWORD_ERROR = 10001;

    /**
     * 添加WiFi 配置信息 失败
     */
    public static final int CODE_ADD_CONFIG_ERROR = 10002;

    /**
     * Normally one of the CODE_ constants, though any int is accepted.
     */
    private int errorCode;

    public OnvifError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    private String message;


    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @NonNull
    @Override
    public String toString() {
        // For example, code 10001 with message x gives "{ errorCode:10001, message:x}".
        return "{ errorCode:" + errorCode + ", message:" + message + "}";
    }
}
