/*
 * Handler that forwards each message to a callback it holds only weakly, so queued messages do not
 * keep that callback alive. Once the callback is collected, messages are dropped, so callers must
 * keep their own strong reference.
 */
package com.sky.shadowui;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 消息处理类，保持有对应的弱引用
 */
public class WeakReferenceHandler extends Handler {
    public interface IHandlerCallback {
        void handleMessage(Message msg);
    }

    /**
     * 回调的弱引用
     */
    private WeakReference<IHandlerCallback> reference = null;


    public WeakReferenceHandler(IHandlerCallback callback) {
        reference = new WeakReference<IHandlerCallback>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        IHandlerCallback callback = reference.get();
        if (null != callback) {
            callback.handleMessage(msg);
        }
    }
}
