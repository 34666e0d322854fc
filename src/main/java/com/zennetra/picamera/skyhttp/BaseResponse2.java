package com.zennetra.picamera.skyhttp;

import com.google.gson.annotations.SerializedName;

/**
 * Account server answer carrying a payload of type T under "data".
 */
public class BaseResponse2<T> extends BaseResponse {
    @SerializedName("data")
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
