package com.aliyun.iot.aep.sdk.apiclient;

// Stand-in for the IoT platform SDK (not served): the cloud is not reachable from this build, so each request fails through its callback, on a worker thread as the SDK's answers come.

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;

import java.io.IOException;

public class IoTAPIClient {

    public void send(final IoTRequest request, final IoTCallback callback) {
        if (callback == null) {
            return;
        }
        final String path = request != null ? request.getPath() : null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(request, new IOException("IoT platform not available: " + path));
            }
        }, "IoTAPIClient").start();
    }
}
