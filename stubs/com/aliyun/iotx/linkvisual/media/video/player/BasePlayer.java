package com.aliyun.iotx.linkvisual.media.video.player;

// Stand-in for the LinkVisual media SDK (not served): recorded-video player whose stream is one solid
// colour. prepare() asks the stand-in cloud (StreamSource) whether the source streams; if it does the
// player is ready at the stream's size and plays on to the source's end, else it reports a source
// error (code 6, sub code 1007). Listeners are called on the main thread.

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import com.aliyun.iotx.linkvisual.media.StreamSource;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.beans.PlayInfo;
import com.aliyun.iotx.linkvisual.media.video.listener.OnCompletionListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnErrorListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnVideoSizeChangedListener;

abstract class BasePlayer {
    static final int STATE_IDLE = 1;
    static final int STATE_BUFFERING = 2;
    static final int STATE_READY = 3;
    static final int STATE_ENDED = 4;

    final Handler main = new Handler(Looper.getMainLooper());
    private int state = STATE_IDLE;
    private float volume = 1.0f;
    private String kind;
    private String id;
    private String name;
    private long time;
    private long end;
    private int generation;
    long[] stream;
    private boolean playing;
    private boolean firstFrame;
    private long base;
    private long started;
    float speed = 1.0f;
    private OnPreparedListener onPreparedListener;
    private OnRenderedFirstFrameListener onRenderedFirstFrameListener;
    private OnCompletionListener onCompletionListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;
    private OnPlayerStateChangedListener onPlayerStateChangedListener;
    private TextureView textureView;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state == STATE_READY && playing && stream[3] > 0 && getCurrentPosition() >= stream[3]) {
                base = stream[3];
                playing = false;
                setState(STATE_ENDED);
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion();
                }
            } else if (state == STATE_READY && playing) {
                main.postDelayed(this, 200);
            }
        }
    };

    BasePlayer(Context context) {
    }

    /** The source: see StreamSource.open; the position starts at seekMs. */
    void setSource(String kind, String id, String name, long time, long end, long seekMs) {
        this.kind = kind;
        this.id = id;
        this.name = name;
        this.time = time;
        this.end = end;
        this.base = seekMs;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnPlayerStateChangedListener(OnPlayerStateChangedListener listener) {
        this.onPlayerStateChangedListener = listener;
    }

    public void setOnRenderedFirstFrameListener(OnRenderedFirstFrameListener listener) {
        onRenderedFirstFrameListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    /**
     * The view is only stored here and nothing is ever drawn into it in this stub, unlike the SDK
     * player, which renders the decoded video into the TextureView it is given.
     */
    public void setTextureView(TextureView textureView) {
        this.textureView = textureView;
    }

    public void clearTextureView() {
        textureView = null;
    }

    public void setVideoScalingMode(int mode) {
    }

    public void prepare() {
        final int asked = ++generation;
        final String kind = this.kind, id = this.id, name = this.name;
        final long time = this.time, end = this.end;
        setState(STATE_BUFFERING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long[] answer = kind == null ? null : StreamSource.open(kind, id, name, time, end);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (asked != generation) {
                            return;
                        }
                        if (answer == null) {
                            setState(STATE_IDLE);
                            if (onErrorListener != null) {
                                onErrorListener.onError(new PlayerException(6, 1007, "source does not stream: " + kind + " " + id));
                            }
                            return;
                        }
                        stream = answer;
                        started = System.currentTimeMillis();
                        firstFrame = false;
                        setState(STATE_READY);
                        if (onVideoSizeChangedListener != null) {
                            onVideoSizeChangedListener.onVideoSizeChanged((int) answer[0], (int) answer[1]);
                        }
                        if (onPreparedListener != null) {
                            onPreparedListener.onPrepared();
                        }
                        if (playing) {
                            render();
                        }
                    }
                });
            }
        }, "LVPlayer").start();
    }

    private void render() {
        started = System.currentTimeMillis();
        if (!firstFrame) {
            firstFrame = true;
            if (onRenderedFirstFrameListener != null) {
                onRenderedFirstFrameListener.onRenderedFirstFrame();
            }
        }
        main.removeCallbacks(tick);
        main.post(tick);
    }

    public void start() {
        if (!playing) {
            playing = true;
            if (state == STATE_READY) {
                render();
            }
        }
    }

    public void pause() {
        base = getCurrentPosition();
        playing = false;
    }

    public void stop() {
        generation++;
        playing = false;
        setState(STATE_IDLE);
    }

    public void reset() {
        stop();
        kind = null;
        stream = null;
        base = 0;
    }

    public void release() {
        reset();
        onErrorListener = null;
        onPlayerStateChangedListener = null;
        onPreparedListener = null;
        onRenderedFirstFrameListener = null;
        onCompletionListener = null;
        onVideoSizeChangedListener = null;
        textureView = null;
    }

    public void seekTo(long positionInMs) {
        base = positionInMs;
        started = System.currentTimeMillis();
    }

    public int getPlayState() {
        return state;
    }

    public long getCurrentPosition() {
        long position = base + (state == STATE_READY && playing ? (long) ((System.currentTimeMillis() - started) * speed) : 0);
        return stream != null && stream[3] > 0 ? Math.min(position, stream[3]) : position;
    }

    public long getDuration() {
        return stream == null ? 0 : stream[3];
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public PlayInfo getCurrentPlayInfo() {
        return new PlayInfo();
    }

    /** The picture being shown: the stream's size in its colour; null before it is ready. */
    public Bitmap snapShot() {
        if (state != STATE_READY || stream == null) {
            return null;
        }
        Bitmap frame = Bitmap.createBitmap((int) stream[0], (int) stream[1], Bitmap.Config.ARGB_8888);
        frame.eraseColor((int) stream[2]);
        return frame;
    }

    public void stopRecordingContent() {
    }

    private void setState(int newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        OnPlayerStateChangedListener listener = onPlayerStateChangedListener;
        if (listener != null) {
            listener.onPlayerStateChange(newState);
        }
    }
}
