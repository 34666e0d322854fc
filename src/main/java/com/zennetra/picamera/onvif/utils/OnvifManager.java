/*
 * Lazily created singleton that turns a raw result object into an OnvifResponse and delivers it to
 * a Callback as onSuccess or onFailure. A null result, or one of any other type, becomes a failure
 * with code -1 and a logged error. Each callback decides whether delivery happens inline on the
 * caller's thread or is posted to the handler that the constructor takes from IoTRequestUtils.
 */
package com.zennetra.picamera.onvif.utils;

import android.os.Handler;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.iot.IoTRequestUtils;
import com.zennetra.picamera.onvif.bean.OnvifResponse;

public class OnvifManager {
    private static final String TAG = "OnvifManager";


    /**
     * Receives dispatched results; protocolName carries the method string passed to
     * dispatchResult.
     */
    public interface Callback {
        /**
         * Checked once per dispatch to choose posted or inline delivery.
         */
        boolean isPostToMainThread();

        void onSuccess(String protocolName, OnvifResponse response);

        void onFailure(String protocolName, int errorCode, String message);
    }


    /**
     * The result is converted before any posting, so conversion and its error logging always run
     * on the calling thread, even when delivery itself is posted.
     */
    protected void dispatchResult(final String method, Object result, final Callback callback) {
        final OnvifResponse response = toOnvifResponse(result);
        if (callback.isPostToMainThread()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (response.isSuccess()) {
                        callback.onSuccess(method, response);
                    } else {
                        int code = response.getCode();
                        String msg = response.getMessage();
                        callback.onFailure(method, code, msg);
                    }

                }
            });
        } else {
            if (response.isSuccess()) {
                callback.onSuccess(method, response);
            } else {
                callback.onFailure(method, response.getCode(), response.getMessage());
            }
        }
    }

    /**
     * Never returns null: only a real OnvifResponse passes through unchanged, and anything else
     * yields a new failed response whose message says why.
     */
    private OnvifResponse toOnvifResponse(Object result) {
        OnvifResponse response = null;
        if (result == null) {
            response = new OnvifResponse();
            response.setSuccess(false);
            response.setCode(-1);
            response.setMessage("result is null");
            Logger.error(TAG, "result is null");
        } else if (result instanceof OnvifResponse) {
            response = (OnvifResponse) result;
        } else {
            response = new OnvifResponse();
            response.setSuccess(false);
            response.setCode(-1);
            response.setMessage("result is not type of OnvifResponse:" + result);
            Logger.error(TAG, "result is not type of OnvifResponse:" + result);
        }

        return response;
    }


    /**
     * volatile so that the double-checked lock in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile OnvifManager instance;
    private Handler handler = null;

    private OnvifManager() {
        handler = IoTRequestUtils.getHandlerHelper().getMainHandler();
    }

    /**
     * The unlocked check skips locking after the first creation; the second check inside the lock
     * stops two threads from both constructing an instance.
     */
    public static OnvifManager getInstance() {
        if (instance == null) {
            synchronized (OnvifManager.class) {
                if (instance == null) {
                    instance = new OnvifManager();
                }
            }
        }

        return instance;
    }
}
