package com.aliyun.alink.linksdk.tmp.device.panel;

// Stand-in for the IoT thing-model SDK (not served): a device panel that reaches the camera through
// the stand-in cloud (POST {picamera.server}/panel/{iotId}/{op}, the params as the body) and hands its
// answer (the JSON text) to the callback on a worker thread, as the SDK's answers come. Without the
// setting, or when the cloud can't be reached, the callback gets an AError. Properties the camera
// takes from setProperties come down the mobile channel as the cloud pushes a change (/thing/properties).

import android.content.Context;

import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tools.AError;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennetra.picamera.ServerSetting;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class PanelDevice {
    private final String iotId;
    private volatile boolean init;

    public PanelDevice(String iotId) {
        this.iotId = iotId;
    }

    public boolean isInit() {
        return init;
    }

    public void init(Context context, final IPanelCallback callback) {
        call("init", "", new IPanelCallback() {
            @Override
            public void onComplete(boolean success, Object data) {
                init = success;
                if (callback != null) {
                    callback.onComplete(success, data);
                }
            }
        });
    }

    public void getProperties(IPanelCallback callback) {
        call("getProperties", "", callback);
    }

    public void setProperties(String params, IPanelCallback callback) {
        call("setProperties", params, callback);
    }

    public void getStatus(IPanelCallback callback) {
        call("getStatus", "", callback);
    }

    public void invokeService(String params, IPanelCallback callback) {
        call("invokeService", params, callback);
    }

    /** Hands the properties the camera's answer says it took to the channel, as the cloud's push. */
    private void pushChanged(String answer) {
        JsonObject reply = JsonParser.parseString(answer).getAsJsonObject();
        if (reply.has("code") && reply.get("code").getAsInt() == 200 && reply.get("data").isJsonObject()) {
            JsonObject message = new JsonObject();
            message.addProperty("iotId", iotId);
            message.add("items", reply.get("data"));
            MobileChannel.getInstance().push("/thing/properties", message.toString());
        }
    }

    private void call(final String op, final String params, final IPanelCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                Object answer;
                try {
                    String base = ServerSetting.base();
                    if (base == null) {
                        throw new java.io.IOException("no server set (" + ServerSetting.PROPERTY + ")");
                    }
                    HttpURLConnection http = (HttpURLConnection) new URL(base + "/panel/" + iotId + "/" + op).openConnection();
                    http.setRequestMethod("POST");
                    http.setDoOutput(true);
                    http.setConnectTimeout(10000);
                    http.setReadTimeout(20000);
                    http.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = http.getOutputStream()) {
                        out.write((params == null ? "" : params).getBytes(StandardCharsets.UTF_8));
                    }
                    int status = http.getResponseCode();
                    InputStream in = status < 400 ? http.getInputStream() : http.getErrorStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; in != null && (n = in.read(buf)) > 0; ) {
                        body.write(buf, 0, n);
                    }
                    if (status != 200) {
                        throw new java.io.IOException("HTTP " + status + " " + body.toString("UTF-8"));
                    }
                    success = true;
                    answer = body.toString("UTF-8");
                    if ("setProperties".equals(op)) {
                        pushChanged((String) answer);
                    }
                } catch (Exception e) {
                    AError error = new AError();
                    error.setCode(-1);
                    error.setMsg(op + " failed for " + iotId + ": " + e.getMessage());
                    answer = error;
                }
                if (callback != null) {
                    callback.onComplete(success, answer);
                }
            }
        }, "PanelDevice").start();
    }
}
