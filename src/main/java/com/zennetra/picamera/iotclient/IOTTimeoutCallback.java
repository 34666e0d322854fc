/*
 * Contract for reacting when an IOTRequest times out, plus delivery and delay settings.
 */
package com.zennetra.picamera.iotclient;

public interface IOTTimeoutCallback<REQUEST_INFO> {
    void onTimeout(IOTRequest<REQUEST_INFO> request);
    boolean isPostToMainThread();
    long getTimeoutMillSec();
}
