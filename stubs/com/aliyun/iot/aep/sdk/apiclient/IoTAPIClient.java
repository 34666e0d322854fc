package com.aliyun.iot.aep.sdk.apiclient;

// Stand-in for the IoT platform SDK (not served): sends each request to the stand-in cloud named by
// the picamera.server setting (POST {server}/iot{path}, body {"apiVersion","params"}, header
// X-Iot-Identity of the signed-in user) and hands its answer to the callback on a worker thread, as
// the SDK's answers come. With no server set, or when it can't be reached, the request fails
// through the callback.

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.zennetra.picamera.ServerSetting;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IoTAPIClient {
    private static final ExecutorService WORKER = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "IoTAPIClient");
        t.setDaemon(true);
        return t;
    });

    /**
     * In this stub the request's host, scheme and method are ignored, so every request is a POST
     * to the configured server, while the SDK sends to the request's host with its scheme.
     */
    public void send(final IoTRequest request, final IoTCallback callback) {
        final String path = request != null ? request.getPath() : null;
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                final IoTResponse response;
                try {
                    JsonObject body = new JsonObject();
                    body.addProperty("apiVersion", request.getAPIVersion());
                    body.add("params", toJson(request.getParams()));
                    response = answer(request.getId(), post(path, body));
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailure(request, e);
                    }
                    return;
                }
                if (callback != null) {
                    callback.onResponse(request, response);
                }
            }
        });
    }

    /** Posts to the cloud's IoT path and gives the answer's bytes; fails when there is no cloud. */
    public static byte[] post(String path, JsonObject body) throws IOException {
        String base = ServerSetting.base();
        if (base == null || path == null) {
            throw new IOException("IoT platform not available: " + path);
        }
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/iot" + (path.startsWith("/") ? "" : "/") + path)
                .openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(15000);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        String identity = LoginBusiness.getIdentity();
        if (identity != null) {
            c.setRequestProperty("X-Iot-Identity", identity);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        int status = c.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            c.disconnect();
            throw new IOException("IoT platform answered HTTP " + status + " for " + path);
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static IoTResponse answer(final String id, final byte[] raw) {
        final JsonObject json = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
        return new IoTResponse() {
            @Override
            public int getCode() {
                return json.has("code") ? json.get("code").getAsInt() : 0;
            }

            @Override
            public Object getData() {
                JsonElement data = json.get("data");
                return data == null || data.isJsonNull() ? null : data;
            }

            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getLocalizedMsg() {
                return text("localizedMsg");
            }

            @Override
            public String getMessage() {
                return text("message");
            }

            @Override
            public byte[] getRawData() {
                return raw;
            }

            private String text(String key) {
                JsonElement e = json.get(key);
                return e == null || e.isJsonNull() ? null : e.getAsString();
            }
        };
    }

    /** A request parameter as JSON: maps, lists and arrays by their members, JSON text as parsed. */
    static JsonElement toJson(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        if (value instanceof JsonElement) {
            return (JsonElement) value;
        }
        if (value instanceof Map) {
            JsonObject o = new JsonObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                o.add(String.valueOf(e.getKey()), toJson(e.getValue()));
            }
            return o;
        }
        if (value instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object item : (Collection<?>) value) {
                a.add(toJson(item));
            }
            return a;
        }
        if (value.getClass().isArray()) {
            JsonArray a = new JsonArray();
            for (int i = 0; i < Array.getLength(value); i++) {
                a.add(toJson(Array.get(value, i)));
            }
            return a;
        }
        if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        }
        if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        }
        if (value instanceof String || value instanceof Character) {
            return new JsonPrimitive(value.toString());
        }
        if (value instanceof org.json.JSONObject || value instanceof org.json.JSONArray) {
            return JsonParser.parseString(value.toString());
        }
        return new Gson().toJsonTree(value);
    }
}
