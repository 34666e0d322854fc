package com.aliyun.iotx.linkvisual.media;

// Stand-in for the LinkVisual media SDK's streaming side (not served): before the native player
// stand-in (stubs/native/lv_media.c) plays a source it asks here, and this asks the stand-in cloud
// (POST {picamera.server}/media/open) whether the source streams: a bound online camera, one of its
// SD-card recordings, a URL the cloud serves. The answer gives the stream's picture size and colour.

import com.zennetra.picamera.ServerSetting;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class StreamSource {
    private StreamSource() {
    }

    /**
     * Opens a source: kind "live" (id = iotId, time = stream type), "record" (id = iotId, time and end
     * in ms), "file" (id = iotId, name = the file on its card), "cloud" (id = iotId, name = the cloud
     * file) or "url" (name = the address). Returns {width, height, colour (ARGB), duration in ms (0 for
     * live)}, or null when nothing streams it.
     */
    public static long[] open(String kind, String id, String name, long time, long end) {
        try {
            JSONObject ask = new JSONObject();
            ask.put("kind", kind);
            ask.put("iotId", id);
            ask.put("name", name);
            ask.put("time", time);
            ask.put("end", end);
            String answer = post("/media/open", ask.toString());
            if (answer == null) {
                return null;
            }
            JSONObject stream = new JSONObject(answer);
            return new long[]{stream.getLong("width"), stream.getLong("height"), stream.getLong("color"),
                    stream.optLong("duration")};
        } catch (Exception e) {
            return null;
        }
    }

    /** The body of a 200 answer, or null. */
    static String post(String path, String body) throws java.io.IOException {
        String base = ServerSetting.base();
        if (base == null) {
            return null;
        }
        HttpURLConnection http = (HttpURLConnection) new URL(base + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setConnectTimeout(5000);
        http.setReadTimeout(10000);
        http.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        if (http.getResponseCode() != 200) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = http.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
        }
        return bytes.toString("UTF-8");
    }
}
