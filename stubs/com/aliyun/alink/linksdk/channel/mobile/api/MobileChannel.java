package com.aliyun.alink.linksdk.channel.mobile.api;

// Stand-in for the IoT link SDK (not served): the phone's cloud channel; it reports itself disconnected and (un)subscriptions fail through their listener,
// while the property changes a camera takes from the panel device come down it as the cloud pushes them (PanelDevice).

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

    /** A message the cloud sends down the channel, handed to the listeners that handle its topic on the main thread. */
    public void push(final String topic, final String message) {
        main.post(new Runnable() {
            @Override
            public void run() {
                for (IMobileDownstreamListener listener : downstreamListeners) {
                    if (listener.shouldHandle(topic)) {
                        listener.onCommand(topic, message);
                    }
                }
            }
        });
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

    public void unRegisterConnectListener(IMobileConnectListener listener) {
        connectListeners.remove(listener);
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
