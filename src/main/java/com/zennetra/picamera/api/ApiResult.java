package com.zennetra.picamera.api;

/**
 * Generic holder for an API reply: a numeric code, a message, a success flag and a typed data
 * payload, each with a plain getter and setter.
 */
public class ApiResult<T> {
    private int code;
    private String message;
    private boolean success;
    private T data;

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

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "code: " + code + ", message: " + message + ", success: " + success;
    }
}
