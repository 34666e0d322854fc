package com.aliyun.alink.linksdk.tmp.device.panel;

// Stand-in for the IoT thing-model SDK (not served): a device panel; with no cloud in this build, init and every request fail through the callback on a worker thread, as the SDK's answers come.

import android.content.Context;

import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tools.AError;

public class PanelDevice {
    private final String iotId;

    public PanelDevice(String iotId) {
        this.iotId = iotId;
    }

    public boolean isInit() {
        return false;
    }

    public void init(Context context, IPanelCallback callback) {
        fail(callback, "init");
    }

    public void getProperties(IPanelCallback callback) {
        fail(callback, "getProperties");
    }

    public void setProperties(String params, IPanelCallback callback) {
        fail(callback, "setProperties");
    }

    public void getStatus(IPanelCallback callback) {
        fail(callback, "getStatus");
    }

    public void invokeService(String params, IPanelCallback callback) {
        fail(callback, "invokeService");
    }

    private void fail(final IPanelCallback callback, final String what) {
        if (callback == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                AError error = new AError();
                error.setCode(-1);
                error.setMsg(what + ": IoT platform not available, iotId " + iotId);
                callback.onComplete(false, error);
            }
        }, "PanelDevice").start();
    }
}
