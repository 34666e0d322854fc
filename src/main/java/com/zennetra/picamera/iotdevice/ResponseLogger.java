package com.zennetra.picamera.iotdevice;

import com.zennetra.picamera.iot.IoTResponse2;

import java.nio.charset.StandardCharsets;

/**
 * One-line text of an IoT response for the message list log of the cloud video screen: id, code, messages and the raw body.
 */
public class ResponseLogger {

    private ResponseLogger() {
    }

    public static String describe(IoTResponse2<?> response) {
        if (response == null) {
            return "null";
        }
        byte[] raw = response.getRawData();
        return "id: " + response.getId()
                + ", code: " + response.getCode()
                + ", message: " + response.getMessage()
                + ", localizedMsg: " + response.getLocalizedMsg()
                + ", data: " + (raw == null ? String.valueOf(response.getData()) : new String(raw, StandardCharsets.UTF_8));
    }
}
