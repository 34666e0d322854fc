package com.zennetra.picamera.rxjava;

/**
 * Result passed down an Rx chain as a normal value: success flag, code, message and data, so a
 * failed request reaches onSuccess/onNext rather than onError.
 */
public class RxResponse<T> {
    private boolean success;
    private int code;
    private String message;
    private T data;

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

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "RxResponse{success=" + success + ", code=" + code + ", message='" + message + "', data=" + data + "}";
    }
}
