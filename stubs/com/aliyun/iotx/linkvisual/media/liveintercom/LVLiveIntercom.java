package com.aliyun.iotx.linkvisual.media.liveintercom;

// Stand-in for the LinkVisual media SDK (not served): two-way talk with a camera. start() asks the stand-in cloud (StreamSource) whether the camera streams: if it does the talk is ready and the recorder starts (no sound is taken: level 0), else it reports an error; stop() ends the recorder. Listeners are called on the main thread, after the call that caused them.

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.iotx.linkvisual.media.StreamSource;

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
    private boolean talking;
    private int sessions;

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
        final int session = ++sessions;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean streams = StreamSource.open("live", iotId, null, 0, 0) != null;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        ILVLiveIntercomListener back = listener;
                        if (back == null || session != sessions) {
                            return;
                        }
                        if (!streams) {
                            // 3: the code the app reads as a talk stream that could not connect
                            back.onError(new LVLiveIntercomError(3, "camera does not answer: " + iotId));
                            return;
                        }
                        talking = true;
                        back.onTalkReady();
                        back.onRecorderStart();
                        back.onRecorderVolume(0);
                    }
                });
            }
        }, "LVLiveIntercom").start();
    }

    public void stop() {
        sessions++;
        if (talking) {
            talking = false;
            // told after stop() returns, as the SDK's recorder ends on its own thread
            main.post(new Runnable() {
                @Override
                public void run() {
                    ILVLiveIntercomListener back = listener;
                    if (back != null) {
                        back.onRecorderEnd();
                    }
                }
            });
        }
    }

    public void release() {
        listener = null;
    }
}
