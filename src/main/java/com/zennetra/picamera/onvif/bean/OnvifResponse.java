package com.zennetra.picamera.onvif.bean;

/**
 * Result of one ONVIF SOAP call. code is the HTTP status (or -1 when no reply came).
 */
public class OnvifResponse {

    public static final int CODE_UNAUTHORIZED = 401;

    private boolean success;
    private int code;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The device refused the account: HTTP 401, or a SOAP fault naming NotAuthorized.
     */
    public boolean isAuthError() {
        return !success && (code == CODE_UNAUTHORIZED
                || (message != null && message.contains("NotAuthorized")));
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{success=" + success + ", code=" + code + ", message='" + message + "'}";
    }
}
