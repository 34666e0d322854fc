/*
 * Turns zoom button presses into digital-zoom commands run on a dedicated HandlerThread. Pressing
 * in or out posts IN or OUT, and releasing posts STOP; DoublingHandler then calls the matching
 * BaseDevice2 method on that thread, keeping device calls off the caller's thread. The target
 * device is set through setIotDevice or setDevice, or built from a ready CameraInfo through
 * IotDeviceFactory. After release() the handler is null, so button callbacks and stopZoom must not
 * be called after it.
 */
package com.zennetra.picamera.iotdevice.zoom;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.iotdevice.control.BaseDevice2;
import com.zennetra.picamera.iotdevice.control.DeviceProperties;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.view.ZoomButton;

/**
 * 数码变焦控制类
 */
public class ZoomDoublingController implements ZoomButton.ZoomListener {
    private static final String TAG = "a";
    //数码变焦部分
    private static final int MSG_ZOOM_DOUBLING_BASE = 30000;
    private static final int MSG_ZOOM_DOUBLING_IN = 30001;
    private static final int MSG_ZOOM_DOUBLING_OUT = 30002;
    private static final int MSG_ZOOM_DOUBLING_STOP = 30003;
    //变焦控制
    private BaseDevice2 device;
    private HandlerThread handlerThread;
    private Handler handler;

    public ZoomDoublingController() {
        initThread();
    }

    /**
     * A live thread is reused and the handler is created only once; binding it to the thread's
     * looper makes handleMessage run on that thread.
     */
    private void initThread() {
        if (handlerThread == null || !handlerThread.isAlive()) {
            handlerThread = new HandlerThread("zoom-doubling-control");
            handlerThread.start();
        }
        if (handler == null) {
            handler = new DoublingHandler(handlerThread.getLooper());
        }
    }


    //按下后弹起
    @Override
    public void onZoomUp() {
        stopZoom();
    }


    @Override
    public void onZoomInDown() {
        handler.sendEmptyMessage(MSG_ZOOM_DOUBLING_IN);
    }


    @Override
    public void onZoomOutDown() {
        handler.sendEmptyMessage(MSG_ZOOM_DOUBLING_OUT);
    }



    public void setIotDevice(BaseDevice2 iotDevice) {
        this.device = iotDevice;
    }

    public void setCameraInfo(@NonNull CameraInfo cameraInfo) {
        // A null or not-ready CameraInfo is rejected and the previously set device is kept.
        if (cameraInfo == null || !cameraInfo.isPlayerReady()) {
            Logger.error(TAG, "cameraInfo is null");
            return;
        }
        Logger.debug(TAG, "API:" + cameraInfo.getDeviceIotId() + ", camera:" + cameraInfo.getDeviceName());
        // The factory result is cast to DeviceProperties, so it must be that type for this call to
        // succeed.
        this.device = (DeviceProperties)IotDeviceFactory.createDevice(cameraInfo);
    }

    public void release() {
        if (handler != null) {
            // Passing null drops every pending message and callback, so queued zoom commands never
            // reach the device.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (handlerThread != null) {
            // quitSafely ends the looper once messages already due are handled.
            handlerThread.quitSafely();
            handlerThread = null;
        }

    }


    public void stopZoom() {
        Logger.info(TAG, "zoomStop:");
        // Removing any queued STOP first keeps at most one stop pending when several releases
        // arrive quickly.
        handler.removeMessages(MSG_ZOOM_DOUBLING_STOP);
        handler.sendEmptyMessage(MSG_ZOOM_DOUBLING_STOP);
    }


    private class DoublingHandler extends Handler {

        private DoublingHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages arriving before any device is set are dropped with an error log.
            if (device == null) {
                Logger.error(TAG, "iotDevice is null");
                return;
            }
            // The device call's result is only logged; a failed zoom is not retried or reported.
            boolean success = true;
            switch (msg.what) {
                case MSG_ZOOM_DOUBLING_IN:
                    success = device.zoomDoublingIn();
                    Logger.debug(TAG, "handleMessage MSG_ZOOM_DOUBLING_IN: SUCCESS = " + success);
                    break;
                case MSG_ZOOM_DOUBLING_OUT:
                    success = device.zoomDoublingOut();
                    Logger.debug(TAG, "handleMessage MSG_ZOOM_DOUBLING_OUT: SUCCESS = " + success);
                    break;
                case MSG_ZOOM_DOUBLING_STOP:
                    Logger.warn(TAG, "handleMessage MSG_ZOOM_DOUBLING_STOP: send!!!!");
                    success = device.zoomDoublingStop();
                    Logger.debug(TAG, "handleMessage MSG_ZOOM_DOUBLING_STOP: SUCCESS = " + success);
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
