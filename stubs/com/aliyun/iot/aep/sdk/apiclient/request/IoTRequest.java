package com.aliyun.iot.aep.sdk.apiclient.request;

// Stand-in for the IoT platform SDK (not served): one cloud API request.

import com.aliyun.iot.aep.sdk.apiclient.emuns.Method;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;

import java.util.Map;

public interface IoTRequest {
    String getAPIVersion();

    String getAuthType();

    String getHost();

    String getId();

    Method getMethod();

    String getMockType();

    Map<String, Object> getParams();

    String getPath();

    Scheme getScheme();
}
