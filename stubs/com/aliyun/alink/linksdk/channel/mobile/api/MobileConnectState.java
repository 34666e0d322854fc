package com.aliyun.alink.linksdk.channel.mobile.api;

// Stand-in for the IoT link SDK (not served): state of the phone's cloud channel.
public enum MobileConnectState {
    CONNECTED,
    CONNECTING,
    DISCONNECTED,
    CONNECTFAIL
}
