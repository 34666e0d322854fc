/*
 * Sends ZoomButton presses to a camera device as focal in, out and stop commands, which run in
 * order on a "zoom-focal-control" HandlerThread started by the constructor. FocalHandler turns
 * each message into a call on the CommonDevice given to setIotDevice; until a device is set,
 * messages are logged and dropped.
 */
package com.zennetra.picamera.nvr;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.view.ZoomButton;

public class ZoomFocalDelegate implements ZoomButton.ZoomListener {

    private static final String TAG = "e";
    private static final int MSG_FOCAL_BASE = 20000;
    private static final int MSG_FOCAL_IN = MSG_FOCAL_BASE + 1;
    private static final int MSG_FOCAL_OUT = MSG_FOCAL_BASE + 2;
    private static final int MSG_FOCAL_STOP = MSG_FOCAL_BASE + 3;

    private CommonDevice iotDevice;
    private Handler handler;
    private HandlerThread handlerThread;

    public ZoomFocalDelegate() {
        startHandlerThread();
    }

    @Override
    public void onZoomOut() {
        // A stop is queued ahead of the move, so on this ordered queue any current focal motion is
        // halted before the new one starts.
        handler.sendEmptyMessage(MSG_FOCAL_STOP);
        handler.sendEmptyMessage(MSG_FOCAL_OUT);
    }

    @Override
    public void onZoomStop() {
        // Queued moves are removed first so that none of them runs after the stop and starts focal
        // motion again.
        handler.removeMessages(MSG_FOCAL_IN);
        handler.removeMessages(MSG_FOCAL_OUT);
        handler.sendEmptyMessage(MSG_FOCAL_STOP);
    }

    @Override
    public void onZoomIn() {
        handler.sendEmptyMessage(MSG_FOCAL_STOP);
        handler.sendEmptyMessage(MSG_FOCAL_IN);
    }

    public void setIotDevice(CommonDevice iotDevice) {
        this.iotDevice = iotDevice;
    }

    /**
     * Replaces the thread when it is missing or has ended, and creates the handler only when it is
     * null. Because release() nulls both, calling this again afterwards rebuilds them.
     */
    public void startHandlerThread() {
        if (handlerThread == null || !handlerThread.isAlive()) {
            handlerThread = new HandlerThread("zoom-focal-control");
            handlerThread.start();
        }

        if (handler == null) {
            handler = new FocalHandler(handlerThread.getLooper());
        }
    }

    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (handlerThread != null) {
            // quitSafely ends the looper after messages already due are delivered; the queue was
            // cleared just above, so only a command already executing can still finish.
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
            boolean success;
            if (iotDevice == null) {
                Logger.error(TAG, "iotDevice is null");
                return;
            }

            switch (msg.what) {
                case MSG_FOCAL_IN:
                    success = iotDevice.zoomFocalIn();
                    Logger.debug(TAG, "handleMessage MSG_ZOOM_FOCAL_IN: SUCCESS = " + success);
                    break;
                case MSG_FOCAL_OUT:
                    success = iotDevice.zoomFocalOut();
                    Logger.debug(TAG, "handleMessage MSG_ZOOM_FOCAL_OUT: SUCCESS = " + success);
                    break;
                case MSG_FOCAL_STOP:
                    success = iotDevice.zoomFocalStop();
                    Logger.debug(TAG, "handleMessage MSG_ZOOM_FOCAL_STOP: SUCCESS = " + success);
                    break;
                default:
                    Logger.error(TAG, "handleMessage: unhandle message.");
                    break;
            }
        }
    }
}
