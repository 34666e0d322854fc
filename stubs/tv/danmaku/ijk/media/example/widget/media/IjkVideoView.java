/*
 * setVideoURI probes the source on a new thread and hands the resulting colour to the view's
 * thread through post, dropping it when a later setVideoURI or release has changed uri in the
 * meantime; a colour of 0 means failure. Unlike ijkplayer's view, the listeners that fire get null
 * in place of the IMediaPlayer, the completion listener is stored but never called, and nothing is
 * decoded or drawn beyond the background colour. The position is wall-clock time since start or
 * the last seek, added to the value kept at the last pause or seek, rather than a decoder's
 * position.
 */
package tv.danmaku.ijk.media.example.widget.media;

// Stand-in for the ijkplayer sample video view (not served): a view whose picture is one solid
// colour. It plays an rtsp:// source that answers RTSP OPTIONS and DESCRIBE with 200 and a picture
// size in its SDP (a=x-dimensions:W,H or a=framesize:PT W-H), and a recording file the LinkVisual
// stand-in wrote ("LVREC W H Y U V"); then it reports prepared and, once started, the first frame.
// Any other source reports an I/O error. Listeners are called on the main thread. The short method
// names are the ones the callers use.

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkVideoView extends FrameLayout {
    private static final int MEDIA_ERROR_UNKNOWN = 1;
    private static final int MEDIA_ERROR_IO = -1004;
    private static final Pattern SIZE = Pattern.compile("a=(?:x-dimensions:\\s*(\\d+)\\s*,\\s*(\\d+)|framesize:\\s*\\d+\\s+(\\d+)-(\\d+))");

    private Uri uri;
    private boolean muted;
    private boolean prepared;
    private boolean playing;
    private boolean rendered;
    private long position;
    private long startedAt;
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnInfoListener onInfoListener;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setVideoURI(final Uri uri) {
        this.uri = uri;
        prepared = false;
        rendered = false;
        position = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int colour = open(uri);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (IjkVideoView.this.uri != uri) {
                            return;
                        }
                        if (colour == 0) {
                            IMediaPlayer.OnErrorListener listener = onErrorListener;
                            if (listener != null) {
                                listener.onError(null, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
                            }
                            return;
                        }
                        prepared = true;
                        setBackgroundColor(colour);
                        if (onPreparedListener != null) {
                            onPreparedListener.onPrepared(null);
                        }
                        render();
                    }
                });
            }
        }, "IjkVideoView").start();
    }

    /** The colour of the source's picture, or 0 when it doesn't play. */
    private static int open(Uri uri) {
        try {
            if ("rtsp".equalsIgnoreCase(uri.getScheme())) {
                return describe(uri) ? Color.rgb(0x2E, 0x7D, 0x32) : 0;
            }
            String path = "file".equalsIgnoreCase(uri.getScheme()) || uri.getScheme() == null ? uri.getPath() : null;
            if (path != null && new File(path).isFile()) {
                try (BufferedReader in = new BufferedReader(new FileReader(path))) {
                    String[] header = String.valueOf(in.readLine()).split(" ");
                    if (header.length == 6 && "LVREC".equals(header[0])) {
                        return yuvToColour(Integer.parseInt(header[3]), Integer.parseInt(header[4]), Integer.parseInt(header[5]));
                    }
                }
            }
        } catch (Exception e) {
            return 0;
        }
        return 0;
    }

    /** RTSP OPTIONS then DESCRIBE; true when the answer is 200 with a picture size. */
    private static boolean describe(Uri uri) throws java.io.IOException {
        int port = uri.getPort() > 0 ? uri.getPort() : 554;
        String url = "rtsp://" + uri.getHost() + (uri.getPort() > 0 ? ":" + port : "") + uri.getEncodedPath();
        try (Socket socket = new Socket(uri.getHost(), port)) {
            socket.setSoTimeout(5000);
            OutputStream out = socket.getOutputStream();
            InputStream in = socket.getInputStream();
            out.write(("OPTIONS " + url + " RTSP/1.0\r\nCSeq: 1\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            if (!read(in).startsWith("RTSP/1.0 200")) {
                return false;
            }
            out.write(("DESCRIBE " + url + " RTSP/1.0\r\nCSeq: 2\r\nAccept: application/sdp\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            String answer = read(in);
            Matcher size = SIZE.matcher(answer);
            return answer.startsWith("RTSP/1.0 200") && size.find();
        }
    }

    /** One RTSP answer: its head and, by Content-Length, its body. */
    private static String read(InputStream in) throws java.io.IOException {
        StringBuilder text = new StringBuilder();
        int length = 0;
        while (!text.toString().endsWith("\r\n\r\n")) {
            int c = in.read();
            if (c < 0) {
                return text.toString();
            }
            text.append((char) c);
        }
        Matcher m = Pattern.compile("(?i)content-length:\\s*(\\d+)").matcher(text);
        if (m.find()) {
            length = Integer.parseInt(m.group(1));
        }
        byte[] body = new byte[length];
        for (int n = 0; n < length; ) {
            int r = in.read(body, n, length - n);
            if (r < 0) {
                break;
            }
            n += r;
        }
        return text + new String(body, StandardCharsets.UTF_8);
    }

    private static int yuvToColour(int y, int u, int v) {
        int c = y - 16, d = u - 128, e = v - 128;
        int r = (298 * c + 409 * e + 128) >> 8;
        int g = (298 * c - 100 * d - 208 * e + 128) >> 8;
        int b = (298 * c + 516 * d + 128) >> 8;
        return Color.rgb(Math.max(0, Math.min(255, r)), Math.max(0, Math.min(255, g)), Math.max(0, Math.min(255, b)));
    }

    private void render() {
        if (prepared && playing && !rendered) {
            rendered = true;
            if (onInfoListener != null) {
                onInfoListener.onInfo(null, IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            }
        }
    }

    public void start() {
        if (!playing) {
            playing = true;
            startedAt = System.currentTimeMillis();
            render();
        }
    }

    public void pause() {
        if (playing) {
            position = getCurrentPosition2();
            playing = false;
        }
    }

    public boolean isPlaying() {
        return playing && prepared;
    }

    public long getCurrentPosition2() {
        return position + (playing && prepared ? System.currentTimeMillis() - startedAt : 0);
    }

    /** Seek to a position in milliseconds. */
    public void a(long positionInMs) {
        position = positionInMs;
        startedAt = System.currentTimeMillis();
    }

    /** Release the player; clearTargetState also forgets a pending start. */
    public void a(boolean clearTargetState) {
        uri = null;
        prepared = false;
        if (clearTargetState) {
            playing = false;
        }
    }

    /** Mute or unmute; true when done. */
    public boolean b(boolean mute) {
        muted = mute;
        return true;
    }

    /** Stop background playback. */
    public void f() {
        pause();
    }

    /** Stop playback. */
    public void g() {
        uri = null;
        prepared = false;
        playing = false;
    }
}
