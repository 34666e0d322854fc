package com.aliyun.iot.aep.sdk.apiclient.request;

// Stand-in for the IoT platform SDK (not served): builds an IoTRequest from path, version, auth type and params.

import com.aliyun.iot.aep.sdk.apiclient.emuns.Method;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class IoTRequestBuilder {
    private String path;
    private String apiVersion;
    private String authType;
    private final Map<String, Object> params = new HashMap<>();

    public IoTRequestBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    public IoTRequestBuilder setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
        return this;
    }

    public IoTRequestBuilder setAuthType(String authType) {
        this.authType = authType;
        return this;
    }

    public IoTRequestBuilder setParams(Map<String, Object> params) {
        this.params.clear();
        if (params != null) {
            this.params.putAll(params);
        }
        return this;
    }

    public IoTRequestBuilder addParam(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public IoTRequest build() {
        final String id = UUID.randomUUID().toString();
        final String path = this.path;
        final String apiVersion = this.apiVersion;
        final String authType = this.authType;
        final Map<String, Object> params = new HashMap<>(this.params);
        // In this stub the host is always null, the method always POST and the scheme always
        // HTTPS, since the builder has no setters for them as the SDK's builder does.
        return new IoTRequest() {
            @Override
            public String getAPIVersion() {
                return apiVersion;
            }

            @Override
            public String getAuthType() {
                return authType;
            }

            @Override
            public String getHost() {
                return null;
            }

            @Override
            public String getId() {
                return id;
            }

            @Override
            public Method getMethod() {
                return Method.POST;
            }

            @Override
            public String getMockType() {
                return null;
            }

            @Override
            public Map<String, Object> getParams() {
                return params;
            }

            @Override
            public String getPath() {
                return path;
            }

            @Override
            public Scheme getScheme() {
                return Scheme.HTTPS;
            }
        };
    }
}
