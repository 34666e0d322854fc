package com.zennetra.picamera.iot;

/**
 * The answer an IoTCallback receives; the same members as IoTResponse2.
 */
public interface IoTApiResponse2<T> extends IoTResponse2<T> {
}
