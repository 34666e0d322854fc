package com.aliyun.aiot.lv.netdetect;

// Stand-in for the LinkVisual network-detection SDK (not served): this build has no detection tool, so every device answers "not supported", on a worker thread as the SDK's answers come.
public class DevNetDetectManager {
    private static final DevNetDetectManager INSTANCE = new DevNetDetectManager();

    public interface DevSupportCallback {
        void onSuccess(boolean supported);

        void onFail(int code, String message);
    }

    public static DevNetDetectManager getInstance() {
        return INSTANCE;
    }

    public void checkDevNetDetectSupport(String iotId, final DevSupportCallback callback) {
        if (callback == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(false);
            }
        }, "DevNetDetect").start();
    }
}
