package com.aliyun.aiot.lv.netdetect;

// Stand-in for the LinkVisual network-detection SDK (not served): asks the stand-in cloud
// (GET {picamera.server}/netdetect?iotId=...) how the phone reaches it and how a device is connected;
// a device supports detection while it is online. Answers come on a worker thread, as the SDK's do.

import com.zennetra.picamera.ServerSetting;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class DevNetDetectManager {
    private static final DevNetDetectManager INSTANCE = new DevNetDetectManager();

    public interface DevSupportCallback {
        void onSuccess(boolean supported);

        void onFail(int code, String message);
    }

    /** The result of one detection: the cloud's answer (JSON) and the round trip in ms. */
    public interface DetectCallback {
        void onResult(JSONObject answer, long roundTripMs);

        void onFail(int code, String message);
    }

    public static DevNetDetectManager getInstance() {
        return INSTANCE;
    }

    public void checkDevNetDetectSupport(final String iotId, final DevSupportCallback callback) {
        if (callback == null) {
            return;
        }
        detect(iotId, new DetectCallback() {
            @Override
            public void onResult(JSONObject answer, long roundTripMs) {
                JSONObject device = answer.optJSONObject("device");
                callback.onSuccess(device != null && device.optBoolean("online"));
            }

            @Override
            public void onFail(int code, String message) {
                callback.onFail(code, message);
            }
        });
    }

    /** Detects the network towards the cloud and, given an iotId, the device's. */
    public void detect(final String iotId, final DetectCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String base = ServerSetting.base();
                if (base == null) {
                    callback.onFail(-1, "no server set (" + ServerSetting.PROPERTY + ")");
                    return;
                }
                try {
                    long start = System.currentTimeMillis();
                    HttpURLConnection http = (HttpURLConnection) new URL(base + "/netdetect"
                            + (iotId == null ? "" : "?iotId=" + URLEncoder.encode(iotId, "UTF-8"))).openConnection();
                    http.setConnectTimeout(5000);
                    http.setReadTimeout(5000);
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try (InputStream in = http.getInputStream()) {
                        byte[] buf = new byte[2048];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            body.write(buf, 0, n);
                        }
                    }
                    callback.onResult(new JSONObject(body.toString("UTF-8")), System.currentTimeMillis() - start);
                } catch (Exception e) {
                    callback.onFail(-1, String.valueOf(e.getMessage()));
                }
            }
        }, "DevNetDetect").start();
    }
}
