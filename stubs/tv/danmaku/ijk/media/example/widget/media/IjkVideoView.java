package tv.danmaku.ijk.media.example.widget.media;

// Stand-in for the ijkplayer sample video view (not served): a view without a player engine. An rtsp:// source is checked by RTSP OPTIONS/DESCRIBE: a 200 with an SDP giving the picture size (a=x-dimensions or a=framesize) prepares, starts and reports the first frame; any other source or answer reports an I/O error through the error listener on the main thread. The short method names are the ones the callers use.

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkVideoView extends FrameLayout {
    private static final int MEDIA_ERROR_UNKNOWN = 1;
    private static final int MEDIA_ERROR_IO = -1004;

    private Uri uri;
    private boolean muted;
    private boolean playing;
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
        playing = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean plays = describes(uri);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (IjkVideoView.this.uri != uri) {
                            return;
                        }
                        if (!plays) {
                            if (onErrorListener != null) {
                                onErrorListener.onError(null, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
                            }
                            return;
                        }
                        if (onPreparedListener != null) {
                            onPreparedListener.onPrepared(null);
                        }
                        if (onInfoListener != null) {
                            onInfoListener.onInfo(null, IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
                        }
                    }
                });
            }
        }, "ijk-rtsp").start();
    }

    /** OPTIONS then DESCRIBE on the source's host and port: true for a 200 whose SDP gives a picture size. */
    private static boolean describes(Uri uri) {
        if (!"rtsp".equals(uri.getScheme()) || uri.getHost() == null) {
            return false;
        }
        String url = "rtsp://" + uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : "") + uri.getEncodedPath();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : 554), 3000);
            socket.setSoTimeout(3000);
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out.write("OPTIONS " + url + " RTSP/1.0\r\nCSeq: 1\r\n\r\n");
            out.flush();
            if (!answer(in).startsWith("RTSP/1.0 200")) {
                return false;
            }
            out.write("DESCRIBE " + url + " RTSP/1.0\r\nCSeq: 2\r\nAccept: application/sdp\r\n\r\n");
            out.flush();
            String describe = answer(in);
            return describe.startsWith("RTSP/1.0 200")
                    && (describe.contains("a=x-dimensions:") || describe.contains("a=framesize:"));
        } catch (IOException e) {
            return false;
        }
    }

    /** One RTSP answer: status line, headers and the body its Content-Length gives. */
    private static String answer(BufferedReader in) throws IOException {
        StringBuilder text = new StringBuilder();
        int length = 0;
        for (String line; (line = in.readLine()) != null && !line.isEmpty(); ) {
            text.append(line).append('\n');
            if (line.toLowerCase().startsWith("content-length:")) {
                length = Integer.parseInt(line.substring(15).trim());
            }
        }
        char[] body = new char[length];
        for (int n = 0; n < length; ) {
            int read = in.read(body, n, length - n);
            if (read < 0) {
                break;
            }
            n += read;
        }
        return text.append(body).toString();
    }

    public void start() {
        playing = uri != null;
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getCurrentPosition2() {
        return 0;
    }

    /** Seek to a position in milliseconds. */
    public void a(long positionInMs) {
    }

    /** Release the player; clearTargetState also forgets a pending start. */
    public void a(boolean clearTargetState) {
        uri = null;
        playing = false;
    }

    /** Mute or unmute; true when done. */
    public boolean b(boolean mute) {
        muted = mute;
        return true;
    }

    /** Stop background playback. */
    public void f() {
    }

    /** Stop playback. */
    public void g() {
        uri = null;
        playing = false;
    }
}
