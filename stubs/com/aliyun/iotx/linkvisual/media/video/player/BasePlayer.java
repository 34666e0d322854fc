package com.aliyun.iotx.linkvisual.media.video.player;

// Stand-in for the LinkVisual media SDK (not served): recorded-video player without an engine; prepare() reports a source error (code 6, sub code 1008) through the error listener on the main thread, so the screen shows its failure state.

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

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

    final Handler main = new Handler(Looper.getMainLooper());
    private int state = STATE_IDLE;
    private float volume = 1.0f;
    private String source;
    private OnErrorListener onErrorListener;
    private OnPlayerStateChangedListener onPlayerStateChangedListener;
    private TextureView textureView;

    BasePlayer(Context context) {
    }

    void setSource(String source) {
        this.source = source;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
    }

    public void setOnPlayerStateChangedListener(OnPlayerStateChangedListener listener) {
        this.onPlayerStateChangedListener = listener;
    }

    public void setOnRenderedFirstFrameListener(OnRenderedFirstFrameListener listener) {
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
    }

    public void setOnErrorListener(OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
    }

    public void setTextureView(TextureView textureView) {
        this.textureView = textureView;
    }

    public void clearTextureView() {
        textureView = null;
    }

    public void setVideoScalingMode(int mode) {
    }

    public void prepare() {
        setState(STATE_BUFFERING);
        final String what = source;
        main.post(new Runnable() {
            @Override
            public void run() {
                setState(STATE_IDLE);
                OnErrorListener listener = onErrorListener;
                if (listener != null) {
                    listener.onError(new PlayerException(6, 1008, "no player engine for " + what));
                }
            }
        });
    }

    public void start() {
    }

    public void pause() {
    }

    public void stop() {
        setState(STATE_IDLE);
    }

    public void reset() {
        setState(STATE_IDLE);
        source = null;
    }

    public void release() {
        reset();
        onErrorListener = null;
        onPlayerStateChangedListener = null;
        textureView = null;
    }

    public void seekTo(long positionInMs) {
    }

    public int getPlayState() {
        return state;
    }

    public long getCurrentPosition() {
        return 0;
    }

    public long getDuration() {
        return 0;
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

    /** Nothing has been drawn, so there is no picture. */
    public Bitmap snapShot() {
        return null;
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
