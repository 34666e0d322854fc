package com.aliyun.iot.aep.sdk.login;

// Stand-in for the IoT platform SDK (not served): result of a platform sign-in.
public interface ILoginCallback {
    void onLoginSuccess();

    void onLoginFailed(int code, String message);
}
