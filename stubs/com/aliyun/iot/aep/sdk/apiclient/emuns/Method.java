package com.aliyun.iot.aep.sdk.apiclient.emuns;

// Stand-in for the IoT platform SDK (not served): HTTP method of an API request.
public enum Method {
    GET,
    POST
}
