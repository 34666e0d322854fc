package com.aliyun.iotx.linkvisual.media.liveintercom;

// Stand-in for the LinkVisual media SDK (not served): two-way talk with a camera; this build has no talk engine, so start() answers with an error through the listener on the main thread.

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.iotx.linkvisual.media.audio.AudioParams;
import com.aliyun.iotx.linkvisual.media.liveintercom.bean.LVLiveIntercomError;
import com.aliyun.iotx.linkvisual.media.liveintercom.bean.LVLiveIntercomMode;
import com.aliyun.iotx.linkvisual.media.liveintercom.listener.ILVLiveIntercomListener;

public class LVLiveIntercom {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final AudioParams audioParams;
    private ILVLiveIntercomListener listener;
    private LVLiveIntercomMode mode = LVLiveIntercomMode.SingleTalk;
    private int gainLevel;
    private boolean muted;

    public LVLiveIntercom(Context context, AudioParams audioParams) {
        this.audioParams = audioParams;
    }

    public void setLiveIntercomListener(ILVLiveIntercomListener listener) {
        this.listener = listener;
    }

    public void setLiveIntercomMode(LVLiveIntercomMode mode) {
        this.mode = mode;
    }

    public void setGainLevel(int gainLevel) {
        this.gainLevel = gainLevel;
    }

    public void mute(boolean mute) {
        this.muted = mute;
    }

    public void start(final String iotId) {
        main.post(new Runnable() {
            @Override
            public void run() {
                ILVLiveIntercomListener back = listener;
                if (back != null) {
                    back.onError(new LVLiveIntercomError(-1, "talk not available for " + iotId));
                }
            }
        });
    }

    public void stop() {
    }

    public void release() {
        listener = null;
    }
}
