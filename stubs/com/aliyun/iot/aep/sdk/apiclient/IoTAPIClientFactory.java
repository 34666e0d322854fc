package com.aliyun.iot.aep.sdk.apiclient;

// Stand-in for the IoT platform SDK (not served): hands out the one API client.
public class IoTAPIClientFactory {
    private static final IoTAPIClient CLIENT = new IoTAPIClient();

    public IoTAPIClient getClient() {
        return CLIENT;
    }
}
