package com.aliyun.iot.aep.sdk.apiclient.emuns;

// Stand-in for the IoT platform SDK (not served): URL scheme of an API request.
public enum Scheme {
    HTTP,
    HTTPS
}
