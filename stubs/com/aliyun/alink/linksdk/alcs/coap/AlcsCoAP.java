package com.aliyun.alink.linksdk.alcs.coap;

// Stand-in for the IoT link SDK (not served): local CoAP layer; only its log level is kept.
public class AlcsCoAP {
    private static int sLogLevel;

    public static void setLogLevelEx(int level) {
        sLogLevel = level;
    }
}
