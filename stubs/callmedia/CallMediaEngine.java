package callmedia;

// Stand-in for the video-call media engine of the TV calls (not served): it places a call to a device, or answers the call a device rang in with, through the call server that the picamera.server setting names, and while the room is open it shows plain frames (one solid colour after another) in place of the far side's video. A video message for a device is recorded as plain frames (its length is the time recorded) and sent to the call server. No sound, no camera.

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennetra.picamera.ServerSetting;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class CallMediaEngine {
    /** What the engine reports, on the main thread. */
    public interface Listener {
        /** The callee took the call: its room is open. */
        void onConnected(String roomId);

        /** A frame of the far side. */
        void onFrame(Bitmap frame);

        /** The call could not be placed. */
        void onFailed(String reason);

        /** The room was closed (by either side). */
        void onEnded();

        /** The recorded video message reached the call server. */
        default void onSent(String messageId) {
        }
    }

    private static final int[] COLOURS = {Color.rgb(0x1E, 0x88, 0xE5), Color.rgb(0x43, 0xA0, 0x47),
            Color.rgb(0xFB, 0x8C, 0x00)};
    private static final long FRAME_MS = 200;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Listener listener;
    private volatile boolean on = false;
    private long recordingSince;

    public CallMediaEngine(Listener listener) {
        this.listener = listener;
    }

    /** Places a call from the account callerId to the device; the answers come to the listener. */
    public void call(String callerId, String deviceId) {
        on = true;
        work(() -> talk("call?callerId=", callerId, "&deviceId=", deviceId));
    }

    /** Answers the call a device rang in with: joins its room as the account userId. */
    public void answer(String userId, String roomId) {
        on = true;
        work(() -> talk("answer?userId=", userId, "&roomId=", roomId));
    }

    /** Records a video message: frames of the phone's side come to the listener until send(). */
    public void record() {
        on = true;
        recordingSince = System.currentTimeMillis();
        work(() -> {
            try {
                for (int n = 0; on; n++) {
                    frame(n);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
    }

    /** Ends the recording and sends the message from the account senderId to the device. */
    public void send(String senderId, String deviceId) {
        on = false;
        long durationMs = System.currentTimeMillis() - recordingSince;
        work(() -> {
            try {
                JsonObject answer = request("POST", "/videoCall/v1/media/message?senderId=" + enc(senderId)
                        + "&deviceId=" + enc(deviceId) + "&durationMs=" + durationMs);
                if (answer.get("code").getAsInt() != 200) {
                    report(answer.get("message").getAsString());
                    return;
                }
                String messageId = answer.getAsJsonObject("data").get("messageId").getAsString();
                main.post(() -> listener.onSent(messageId));
            } catch (IOException | RuntimeException e) {
                report(String.valueOf(e));
            }
        });
    }

    private static void work(Runnable task) {
        Thread worker = new Thread(task, "call-media");
        worker.setDaemon(true);
        worker.start();
    }

    /** Leaves the call; the room itself is closed by the app. */
    public void hangUp() {
        on = false;
    }

    /** Opens or joins a room ("call" or "answer" with its two parameters), then shows its frames. */
    private void talk(String op, String first, String and, String second) {
        try {
            JsonObject answer = request("POST", "/videoCall/v1/media/" + op + enc(first) + and + enc(second));
            if (answer.get("code").getAsInt() != 200) {
                report(answer.get("message").getAsString());
                return;
            }
            final String roomId = answer.getAsJsonObject("data").get("roomId").getAsString();
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onConnected(roomId);
                }
            });
            for (int n = 0; on; n++) {
                JsonObject room = request("GET", "/videoCall/v1/media/room?roomId=" + enc(roomId));
                if (!room.getAsJsonObject("data").get("open").getAsBoolean()) {
                    break;
                }
                frame(n);
            }
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onEnded();
                }
            });
        } catch (IOException | RuntimeException e) {
            report(String.valueOf(e));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void frame(int n) throws InterruptedException {
        final Bitmap frame = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
        frame.eraseColor(COLOURS[n / 5 % COLOURS.length]);
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onFrame(frame);
            }
        });
        Thread.sleep(FRAME_MS);
    }

    private void report(final String reason) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailed(reason);
            }
        });
    }

    private static String enc(String value) throws IOException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    private static JsonObject request(String method, String path) throws IOException {
        String base = ServerSetting.base();
        if (base == null) {
            throw new IOException("no call server: the " + ServerSetting.PROPERTY + " setting is not given");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            String text = out.toString(StandardCharsets.UTF_8.name());
            if (!text.trim().startsWith("{")) {
                throw new IOException("call server answered " + connection.getResponseCode() + ": " + text);
            }
            return JsonParser.parseString(text).getAsJsonObject();
        } finally {
            connection.disconnect();
        }
    }
}
