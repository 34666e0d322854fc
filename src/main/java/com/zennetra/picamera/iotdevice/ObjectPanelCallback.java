package com.zennetra.picamera.iotdevice;

/**
 * 1.直接回调，不用解析data
 */
public abstract class ObjectPanelCallback<T> {

    private static final String TAG = "ObjectPanelCallback";

    abstract public void onResponse(PanelObjectResponse<T> response);

    /**
     * This is the type that data is converted into when isParsed returns true.
     */
    abstract public Class<?> getDataClass();

    abstract public boolean isParsed(); //是否自动转换解析data
}
