package com.zennetra.picamera.iot;

/**
 * A cloud API request as handed back to a ResponseCallback, carrying the request info it was built from.
 */
public interface ApiRequest<T> {

    T getRequest();
}
