package com.aliyun.iot.aep.sdk.log;

// Stand-in for the IoT platform SDK (not served): the SDK's log level.
public class ALog {
    private static byte sLevel;

    public static void setLevel(byte level) {
        sLevel = level;
    }

    public static byte getLevel() {
        return sLevel;
    }
}
