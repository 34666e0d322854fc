package com.zennetra.picamera.onvif;

/**
 * Answer of the account prompt: confirmed is true when the user entered an account.
 */
public interface AuthCallback {
    void onResult(boolean confirmed);
}
