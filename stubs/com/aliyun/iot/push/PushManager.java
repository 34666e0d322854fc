package com.aliyun.iot.push;

// Stand-in for the IoT platform push SDK (not served): no push channel in this build; binding the user is a no-op.
public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void bindUser() {
    }
}
