/*
 * Reply view: SDK status fields, raw reply bytes and parsed data.
 */
package com.zennetra.picamera.iotclient;

public interface IOTResponse<T> {
    String getId();

    int getCode();

    String getMessage();

    String getLocalizedMsg();

    T getData();

    byte[] getRawData();
}
