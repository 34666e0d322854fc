package com.aliyun.alink.linksdk.channel.mobile.api;

// Stand-in for the IoT link SDK (not served): receives messages the cloud sends down the channel.
public interface IMobileDownstreamListener {
    void onCommand(String topic, String message);

    boolean shouldHandle(String topic);
}
