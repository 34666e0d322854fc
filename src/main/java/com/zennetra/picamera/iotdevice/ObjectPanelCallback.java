package com.zennetra.picamera.iotdevice;

/**
 * 1.直接回调，不用解析data
 */
public abstract class ObjectPanelCallback<T> {

    private static final String TAG = "ObjectPanelCallback";

    abstract public void onResponse(PanelObjectResponse<T> response);

    /**
     * This is the type that data is converted into when isParsed returns true. Callbacks name it
     * under one of the names below.
     */
    public Class<?> getDataClass() {
        return getResponseClass();
    }

    public Class<?> getResponseClass() {
        return getResultClass();
    }

    public Class<?> getResultClass() {
        return getDataType();
    }

    public Class<?> getDataType() {
        return null;
    }

    /**
     * Whether data is converted into getDataClass(); true unless a callback wants the raw text.
     */
    public boolean isParsed() { //是否自动转换解析data
        return true;
    }

    /**
     * Whether the device classes post this callback to the main thread; callbacks ask for it
     * under one of the names below, the last being isParsed, which the device wrappers pass on.
     */
    public boolean isPostToMainThread() {
        return isCallbackOnUiThread();
    }

    public boolean isCallbackOnUiThread() {
        return callbackOnMainThread();
    }

    public boolean callbackOnMainThread() {
        return isMainThreadCallback();
    }

    public boolean isMainThreadCallback() {
        return isEnabled();
    }

    public boolean isEnabled() {
        return isParsed();
    }
}
