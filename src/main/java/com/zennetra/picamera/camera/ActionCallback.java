/*
 * Declares a callback with one no-argument method, run when an action fires.
 */
package com.zennetra.picamera.camera;

public interface ActionCallback {
    void onAction();
}
