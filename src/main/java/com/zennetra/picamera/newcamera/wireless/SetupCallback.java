/*
 * Declares the callbacks a setup flow uses to report percentage progress, success and failure.
 */
package com.zennetra.picamera.newcamera.wireless;

public interface SetupCallback {
    void onProgress(int percent);
    void onSuccess2();
    void onFailure();
}
