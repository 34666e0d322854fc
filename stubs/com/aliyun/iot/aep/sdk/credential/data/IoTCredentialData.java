package com.aliyun.iot.aep.sdk.credential.data;

// Stand-in for the IoT platform SDK (not served): the platform token and identity of the signed-in user.
public class IoTCredentialData {
    public String iotToken;
    public String identity;
}
