package com.zennetra.picamera.iot;

/**
 * When isPostToMainThread is true, every result is delivered on the main thread.
 */
public interface ResponseCallback<REQUEST_INFO, RESPONSE_DATA> {

    boolean isPostToMainThread();

    Class<RESPONSE_DATA> getDataType();

    void onTimeout(ApiRequest<REQUEST_INFO> request);

    void onFailure2(ApiRequest<REQUEST_INFO> request, Exception e);
    

    void onSuccess3(ApiRequest<REQUEST_INFO> request, IoTResponse2<RESPONSE_DATA> ioTResponse2);
}
