package com.aliyun.iot.aep.sdk.apiclient.callback;

// Stand-in for the IoT platform SDK (not served): receives the answer to an API request.

import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;

public interface IoTCallback {
    void onFailure(IoTRequest request, Exception e);

    void onResponse(IoTRequest request, IoTResponse response);
}
