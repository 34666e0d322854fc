package com.aliyun.alink.linksdk.channel.mobile.api;

// Stand-in for the IoT link SDK (not served): told when the cloud channel's state changes.
public interface IMobileConnectListener {
    void onConnectStateChange(MobileConnectState state);
}
