package com.zennetra.picamera.pvr;

/**
 * A time range that carries the record it was made from.
 */
public class CommonTimeItem<T> extends PvrTimeItem {

    private T data;

    public CommonTimeItem(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
