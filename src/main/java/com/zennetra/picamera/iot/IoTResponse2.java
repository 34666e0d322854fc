/*
 * Read-only response view: status fields, raw bytes and typed data.
 */
package com.zennetra.picamera.iot;

public interface IoTResponse2<T> {
    int getCode();

    T getData();

    String getId();

    String getLocalizedMsg();

    String getMessage();

    byte[] getRawData();
}
