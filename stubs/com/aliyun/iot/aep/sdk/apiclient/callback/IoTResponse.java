package com.aliyun.iot.aep.sdk.apiclient.callback;

// Stand-in for the IoT platform SDK (not served): the answer to an API request.
public interface IoTResponse {
    int getCode();

    Object getData();

    String getId();

    String getLocalizedMsg();

    String getMessage();

    byte[] getRawData();
}
