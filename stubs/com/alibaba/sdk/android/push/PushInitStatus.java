package com.alibaba.sdk.android.push;

// Stand-in for the push SDK (not served): whether the push channel was set up; it never is in this build.
public class PushInitStatus {
    private static final PushInitStatus INSTANCE = new PushInitStatus();
    public boolean isInitPush;

    public static PushInitStatus getInstance() {
        return INSTANCE;
    }
}
