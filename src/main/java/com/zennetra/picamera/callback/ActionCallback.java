package com.zennetra.picamera.callback;

/**
 * onInit runs once, right after the object is made (listeners, first view state); onConfirm
 * shows the values once they are loaded. The interface has no default methods.
 */
public interface ActionCallback {
    void onConfirm();
    void onInit();
}
