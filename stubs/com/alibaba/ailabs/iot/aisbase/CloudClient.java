package com.alibaba.ailabs.iot.aisbase;

// Stand-in for the BLE SDK (not served): the SDK's cloud service; not reachable in this build, so each report fails through its callback on a worker thread.

import network.ReportCallback;

public class CloudClient {
    private static final CloudClient INSTANCE = new CloudClient();

    public static CloudClient getInstance() {
        return INSTANCE;
    }

    public void reportOtaProgress(String first, String second, String json, final ReportCallback callback) {
        if (callback == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onFailure("-1", "cloud service not available");
            }
        }, "CloudClient").start();
    }
}
