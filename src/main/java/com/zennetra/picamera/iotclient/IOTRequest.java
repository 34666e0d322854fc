package com.zennetra.picamera.iotclient;

/**
 * A cloud API request as handed back to an IOTCallback, carrying the request info it was built from.
 */
public interface IOTRequest<T> {

    T getRequestInfo();
}
