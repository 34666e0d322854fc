package com.zennetra.picamera.callback;

/**
 * Both outcomes must be handled. The interface has no default methods.
 */
public interface ActionCallback {
    void onConfirm();
    void onCancel2();
}
