package com.aliyun.iot.aep.sdk.login;

// Stand-in for the IoT platform SDK (not served): result of a platform sign-out.
public interface ILogoutCallback {
    void onLogoutSuccess();

    void onLogoutFailed(int code, String message);
}
