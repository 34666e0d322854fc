package com.aliyun.alink.linksdk.channel.mobile.api;

// Stand-in for the IoT link SDK (not served): result of a topic (un)subscription.

import com.aliyun.alink.linksdk.channel.core.base.AError;

public interface IMobileSubscrbieListener {
    void onSuccess(String topic);

    void onFailed(String topic, AError error);

    boolean needUISafety();
}
