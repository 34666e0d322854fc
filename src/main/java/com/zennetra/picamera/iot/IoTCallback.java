/*
 * Adapts the three-way ResponseCallback to a two-method success/failure form for subclasses.
 * onSuccess3 passes the reply on behind an IoTApiResponse2 view. Both onFailure2 and onTimeout end
 * in onFailure, the latter with a new TimeoutException, so subclasses handle a single failure
 * path.
 */
package com.zennetra.picamera.iot;

import java.util.concurrent.TimeoutException;

/**
 * A ResponseCallback in the older form: onSuccess and onFailure, with a timeout reported as a
 * failure carrying a TimeoutException.
 */
public abstract class IoTCallback<REQUEST_INFO, RESPONSE_DATA> implements ResponseCallback<REQUEST_INFO, RESPONSE_DATA> {

    /**
     * Hook before the request goes out; the helper does not call it by itself.
     */
    public void onStart(ApiRequest<REQUEST_INFO> request) {
    }

    public abstract void onSuccess(ApiRequest<REQUEST_INFO> request, IoTApiResponse2<RESPONSE_DATA> response);

    public abstract void onFailure(ApiRequest<REQUEST_INFO> request, Exception error);

    @Override
    public void onSuccess3(ApiRequest<REQUEST_INFO> request, final IoTResponse2<RESPONSE_DATA> response) {
        // The wrapper forwards each getter to the original response on every call instead of
        // copying its values.
        onSuccess(request, new IoTApiResponse2<RESPONSE_DATA>() {
            @Override
            public int getCode() {
                return response.getCode();
            }

            @Override
            public RESPONSE_DATA getData() {
                return response.getData();
            }

            @Override
            public String getId() {
                return response.getId();
            }

            @Override
            public String getLocalizedMsg() {
                return response.getLocalizedMsg();
            }

            @Override
            public String getMessage() {
                return response.getMessage();
            }

            @Override
            public byte[] getRawData() {
                return response.getRawData();
            }
        });
    }

    @Override
    public void onFailure2(ApiRequest<REQUEST_INFO> request, Exception e) {
        onFailure(request, e);
    }

    @Override
    public void onTimeout(ApiRequest<REQUEST_INFO> request) {
        // In onFailure, a timeout can be told apart only by the exception being a TimeoutException
        // with the message "request timeout".
        onFailure(request, new TimeoutException("request timeout"));
    }
}
