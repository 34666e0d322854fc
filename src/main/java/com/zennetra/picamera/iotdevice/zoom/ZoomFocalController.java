/*
 * Turns zoom button presses into focal zoom commands on a dedicated HandlerThread: pressing in or
 * out posts IN or OUT, releasing posts STOP, and FocalHandler calls zoomFocalIn, zoomFocalOut or
 * zoomFocalStop on the set BaseDevice2 from that thread. The device must be set through
 * setIotDevice or setDevice before presses have any effect. release() clears the queue and quits
 * the thread, after which initThread must run again before any button callback.
 */
package com.zennetra.picamera.iotdevice.zoom;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.iotdevice.control.BaseDevice2;
import com.zennetra.picamera.view.ZoomButton;

/**
 * 焦距控制类
 */
public class ZoomFocalController implements ZoomButton.ZoomListener {
    private static final String TAG = "b";
    //焦距控制部分
    private static final int MSG_ZOOM_FOCAL_BASE = 20000;
    private static final int MSG_ZOOM_FOCAL_IN = 20001;
    private static final int MSG_ZOOM_FOCAL_OUT = 20002;
    private static final int MSG_ZOOM_FOCAL_STOP = 20003;

    //变焦控制
    private BaseDevice2 device;
    private HandlerThread handlerThread;
    private Handler handler;

    public ZoomFocalController() {
        initThread();
    }

    /**
     * Public, so it can be called again after release(): both fields are then null and a fresh
     * thread and handler are built, while with both alive it does nothing.
     */
    public void initThread() {
        if (handlerThread == null || !handlerThread.isAlive()) {
            handlerThread = new HandlerThread("zoom-focal-control");
            handlerThread.start();
        }
        if (handler == null) {
            handler = new FocalHandler(handlerThread.getLooper());
        }
    }
    @Override
    public void onZoomInDown() {
        Logger.info(TAG, "onZoomInDown:");

        handler.sendEmptyMessage(MSG_ZOOM_FOCAL_IN);
    }

    @Override
    public void onZoomUp() {
        Logger.info(TAG, "onZoomUp:");
        // Clearing a queued STOP before sending keeps at most one stop pending for rapid releases.
        handler.removeMessages(MSG_ZOOM_FOCAL_STOP);
        handler.sendEmptyMessage(MSG_ZOOM_FOCAL_STOP);
    }

    @Override
    public void onZoomOutDown() {
        Logger.info(TAG, "onZoomOutDown:");
        handler.sendEmptyMessage(MSG_ZOOM_FOCAL_OUT);
    }
    public void setIotDevice(BaseDevice2 iotDevice) {
        this.device = iotDevice;
    }

    public void release() {
        if (handler != null) {
            // Drops all pending commands so none reach the device after release.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (handlerThread != null) {
            // Setting the field to null lets a later initThread start a new thread.
            handlerThread.quitSafely();
            handlerThread = null;
        }

    }
    private class FocalHandler extends Handler {

        private FocalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Commands arriving with no device set are dropped, not queued.
            if (device == null) {
                Logger.error(TAG, "iotDevice is null");
                return;
            }
            // The result is only logged; failures are not retried.
            boolean success = true;
            switch (msg.what) {
                case MSG_ZOOM_FOCAL_IN:
                    success = device.zoomFocalIn();
                    Logger.debug(TAG, "handleMessage MSG_ZOOM_FOCAL_IN: SUCCESS = " + success);
                    break;
                case MSG_ZOOM_FOCAL_OUT:
                    success = device.zoomFocalOut();
                    Logger.debug(TAG, "handleMessage MSG_ZOOM_FOCAL_OUT: SUCCESS = " + success);
                    break;
                case MSG_ZOOM_FOCAL_STOP:
                    success = device.zoomFocalStop();
                    Logger.debug(TAG, "handleMessage MSG_ZOOM_FOCAL_STOP: SUCCESS = " + success);
                    break;
                default:
                    Logger.error(TAG, "handleMessage: unhandle message.");
                    return;
            }
        }
    }

    /**
     * Same as setIotDevice.
     */
    public void setDevice(BaseDevice2 device) {
        setIotDevice(device);
    }
}
