/*
 * Gson-annotated envelope for a server reply, holding a status code, a success flag, a raw and a
 * localized message, and a payload of type T. Besides the getters and setters, a response can be
 * duplicated through the copy constructor or copyFrom, which move all five fields across.
 */
package com.zennetra.picamera.data;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class ApiResponse<T> {

    @SerializedName("code")
    protected int code;

    @SerializedName("message")
    protected String message;

    @SerializedName("success")
    protected boolean success;

    @SerializedName("localizedMsg")
    protected String localizedMsg;

    protected T data;

    public ApiResponse() {

    }

    /**
     * Passing null throws a NullPointerException, because copyFrom reads the other object's fields
     * directly.
     */
    public ApiResponse(ApiResponse<T> other) {
        copyFrom(other);
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Shallow copy: data becomes the same object reference as in other, so changes made through
     * one response show through the other.
     */
    public void copyFrom(ApiResponse<T> other) {
        this.message = other.message;
        this.localizedMsg = other.localizedMsg;
        this.code = other.code;
        this.success = other.success;
        this.data = other.data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setLocalizedMsg(String localizedMsg) {
        this.localizedMsg = localizedMsg;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public T getData() {
        return data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getLocalizedMsg() {
        return localizedMsg;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        // data is left out of the text; only the four header fields appear.
        return "code: " + code + ", message: " + message + ", success: " + success + ", localizedMsg: " + localizedMsg;
    }
}
