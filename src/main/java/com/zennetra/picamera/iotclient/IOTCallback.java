/*
 * Receives a request's failure, parsed response or timeout, and names the reply data class and
 * whether delivery goes to the main thread.
 */
package com.zennetra.picamera.iotclient;

public interface IOTCallback<REQUEST_INFO, RESPONSE_DATA> {

    void onFailed(IOTRequest<REQUEST_INFO> request, Exception e);
    void onResponse(IOTRequest<REQUEST_INFO> request, IOTResponse<RESPONSE_DATA> response);
    Class<RESPONSE_DATA> getDataType();
    boolean isPostToMainThread();
    void onTimeout(IOTRequest<REQUEST_INFO> request);
}
