package com.aliyun.alink.business.devicecenter.api.discovery;

// Stand-in for the IoT device-center SDK (not served): discovery asks the stand-in cloud named by
// the picamera.server setting which devices are on this LAN (POST {server}/lan/devices) and reports
// them, each with the bind token it announced, once per start on the main thread. With no server
// set nothing is found.

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennetra.picamera.ServerSetting;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

public class LocalDeviceMgr {
    private static final LocalDeviceMgr INSTANCE = new LocalDeviceMgr();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile IDeviceDiscoveryListener listener;

    public static LocalDeviceMgr getInstance() {
        return INSTANCE;
    }

    /**
     * In this stub the context, types and params arguments are ignored, and every device found is
     * reported as LOCAL_ONLINE_DEVICE, unlike the SDK, which searches by the discovery types it is
     * asked for.
     */
    public void startDiscovery(Context context, EnumSet<DiscoveryType> types, Map<String, Object> params,
                               final IDeviceDiscoveryListener listener) {
        this.listener = listener;
        final String base = ServerSetting.base();
        if (base == null || listener == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<DeviceInfo> found = new ArrayList<>();
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(base + "/lan/devices").openConnection();
                    c.setRequestMethod("POST");
                    c.setConnectTimeout(10000);
                    c.setReadTimeout(10000);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try (InputStream in = c.getInputStream()) {
                        byte[] buf = new byte[4096];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                    }
                    for (JsonElement e : JsonParser.parseString(out.toString("UTF-8")).getAsJsonArray()) {
                        JsonObject o = e.getAsJsonObject();
                        DeviceInfo d = new DeviceInfo();
                        d.productKey = o.get("productKey").getAsString();
                        d.deviceName = o.get("deviceName").getAsString();
                        d.token = o.get("token").getAsString();
                        found.add(d);
                    }
                } catch (Exception e) {
                    return;
                }
                if (found.isEmpty()) {
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (LocalDeviceMgr.this.listener == listener) {
                            listener.onDeviceFound(DiscoveryType.LOCAL_ONLINE_DEVICE, found);
                        }
                    }
                });
            }
        }, "LocalDeviceMgr").start();
    }

    public void stopDiscovery() {
        listener = null;
    }
}
