package com.aliyun.alink.linksdk.channel.mobile.api;

// Stand-in for the IoT link SDK (not served): the phone's cloud channel; no cloud is reachable in this build, so it stays disconnected and (un)subscriptions fail through their listener.

import android.os.Handler;
import android.os.Looper;

import com.aliyun.alink.linksdk.channel.core.base.AError;

import java.util.concurrent.CopyOnWriteArrayList;

public class MobileChannel {
    private static final MobileChannel INSTANCE = new MobileChannel();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<IMobileDownstreamListener> downstreamListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<IMobileConnectListener> connectListeners = new CopyOnWriteArrayList<>();

    public static MobileChannel getInstance() {
        return INSTANCE;
    }

    public void registerDownstreamListener(boolean uiSafety, IMobileDownstreamListener listener) {
        if (listener != null) {
            downstreamListeners.addIfAbsent(listener);
        }
    }

    public void unRegisterDownstreamListener(IMobileDownstreamListener listener) {
        downstreamListeners.remove(listener);
    }

    public void registerConnectListener(boolean uiSafety, final IMobileConnectListener listener) {
        if (listener == null) {
            return;
        }
        connectListeners.addIfAbsent(listener);
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onConnectStateChange(MobileConnectState.DISCONNECTED);
            }
        });
    }

    public void subscrbie(final String topic, final IMobileSubscrbieListener listener) {
        answerFailed(topic, listener);
    }

    public void unSubscrbie(final String topic, final IMobileSubscrbieListener listener) {
        answerFailed(topic, listener);
    }

    private void answerFailed(final String topic, final IMobileSubscrbieListener listener) {
        if (listener == null) {
            return;
        }
        Runnable answer = new Runnable() {
            @Override
            public void run() {
                listener.onFailed(topic, new AError(-1, "channel not connected"));
            }
        };
        if (listener.needUISafety()) {
            main.post(answer);
        } else {
            new Thread(answer, "MobileChannel").start();
        }
    }
}
