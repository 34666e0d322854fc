package com.zennetra.picamera.iot;

/**
 * When isPostToMainThread is true, every result is delivered on the main thread. Implementations
 * answer under one of two sets of names; each default passes on to the other name.
 */
public interface ResponseCallback<REQUEST_INFO, RESPONSE_DATA> {

    default boolean isPostToMainThread() {
        return isMainThreadCallback();
    }

    default Class<RESPONSE_DATA> getDataType() {
        return getResponseClass();
    }

    default void onTimeout(ApiRequest<REQUEST_INFO> request) {
        onFailure2(request, new java.util.concurrent.TimeoutException("request timed out"));
    }

    default void onFailure2(ApiRequest<REQUEST_INFO> request, Exception e) {
        onFailure(request, e);
    }

    default void onSuccess3(ApiRequest<REQUEST_INFO> request, IoTResponse2<RESPONSE_DATA> ioTResponse2) {
        onResponse(request, ioTResponse2);
    }

    // Other names callbacks use for the members above.

    default boolean isMainThreadCallback() {
        return isEnabled();
    }

    default boolean isEnabled() {
        return false;
    }

    default Class<RESPONSE_DATA> getResponseClass() {
        return null;
    }

    default void onFailure(ApiRequest<REQUEST_INFO> request, Exception e) {
        onFailed(request, e);
    }

    default void onFailed(ApiRequest<REQUEST_INFO> request, Exception e) {
    }

    default void onResponse(ApiRequest<REQUEST_INFO> request, IoTResponse2<RESPONSE_DATA> ioTResponse2) {
        onSuccess(request, ioTResponse2);
    }

    default void onSuccess(ApiRequest<REQUEST_INFO> request, IoTResponse2<RESPONSE_DATA> ioTResponse2) {
    }
}
