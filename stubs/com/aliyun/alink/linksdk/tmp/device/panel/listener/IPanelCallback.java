package com.aliyun.alink.linksdk.tmp.device.panel.listener;

// Stand-in for the IoT thing-model SDK (not served): the answer to a device panel request.
public interface IPanelCallback {
    void onComplete(boolean success, Object data);
}
