/*
 * Timeout delay, delivery thread and timeout handler for one request.
 */
package com.zennetra.picamera.iot;

public interface TimeoutListener<REQUEST_INFO> {
    long getTimeout();

    boolean isPostToMainThread();

    void onTimeout(ApiRequest<REQUEST_INFO> request);
}
