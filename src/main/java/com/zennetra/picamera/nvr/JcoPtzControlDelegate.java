/*
 * Turns joystick (RockerView) gestures into pan/tilt commands on a camera device, running each
 * device call on a dedicated "ptz-control" HandlerThread so the calls stay off the caller's
 * thread. setCameraInfo builds the CommonDevice through IotDeviceFactory. start() must run before
 * gestures are accepted, and release() discards queued commands and ends the thread. Gesture
 * callbacks post message codes formed as direction + PTZ_BASE, and PtzHandler reads the shared
 * iotDevice field and maps each code to one Pelco-style command.
 */
package com.zennetra.picamera.nvr;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.CameraInfoHolder;
import com.zennetra.picamera.camera.view.RockerView;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;

public class JcoPtzControlDelegate extends CameraInfoHolder {

    private static final String TAG = "JcoPtzControlDelegate";

    /**
     * A rocker direction d is posted as PTZ_BASE + d, so d = 0..3 select left, right, up and down,
     * and d = 4 equals PTZ_STOP. Any other value matches no case and is ignored.
     */
    private static final int PTZ_BASE = 10000;
    private static final int PTZ_LEFT = PTZ_BASE;
    private static final int PTZ_RIGHT = PTZ_BASE + 1;
    private static final int PTZ_UP = PTZ_BASE + 2;
    private static final int PTZ_DOWN = PTZ_BASE + 3;
    private static final int PTZ_STOP = PTZ_BASE + 4;

    /**
     * Written on the caller's thread by setCameraInfo and read on the handler thread; it stays
     * null until a ready CameraInfo is supplied.
     */
    private CommonDevice iotDevice;

    private Handler handler;
    private HandlerThread handlerThread;

    public JcoPtzControlDelegate() {
    }

    public JcoPtzControlDelegate(CameraInfo cameraInfo) {
        setCameraInfo(cameraInfo);
    }

    public void setCameraInfo(@NonNull CameraInfo cameraInfo) {
        // A camera whose player is not ready is rejected the same way as null, and any device
        // created earlier is kept.
        if (cameraInfo == null || !cameraInfo.isPlayerReady()) {
            Logger.error(TAG, "cameraInfo is null");
            return;
        }
        Logger.debug(TAG, "API:"+cameraInfo.getDeviceIotId()+", camera:"+cameraInfo.getDeviceName());
        iotDevice = (CommonDevice)IotDeviceFactory.createDevice(cameraInfo);
    }

    @Override
    public void setRockerChangeListener(RockerView.RockerChangeListener rockerChangeListener) {
        // not implemented
    }

    @Override
    public void attachRockerView(RockerView rockerView) {
        // Registers this delegate as the rocker's listener, so its gestures arrive in the onRocker
        // callbacks below.
        rockerView.setOnRockChangeListener(this);
    }

    @Override
    public void onRockerDirectionChange(RockerView rockerView, int direction) {
        Logger.debug(TAG, "onRockerDirectionChange, direction:"+direction);
        // The handler exists only between start() and release(); gestures outside that window are
        // logged and dropped.
        if (handler == null) {
            Logger.error(TAG, "onRockerDirectionChange failed. handler: null");
            return;
        }
        // Posted without removing earlier messages, so each direction change adds one more move
        // command. For example, direction 2 posts 10002, which is handled as PTZ_UP.
        handler.sendEmptyMessage(direction + PTZ_BASE);
    }

    @Override
    public void onRockerUp(RockerView rockerView, int direction) {
        Logger.debug(TAG, "onRockerUp, direction:"+direction);
        if (handler == null) {
            Logger.error(TAG, "onRockerUp failed. handler: null");
            return;
        }
        // Pending moves are cleared first so that no queued move runs after the stop and sets the
        // camera turning again.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(PTZ_STOP);
    }

    @Override
    public void onRockerLongPress(RockerView rockerView, int direction) {
        Logger.debug(TAG, "onRockerLongPress, direction:"+direction);
    }

    @Override
    public void onRockerTap(RockerView rockerView, int direction) {
        Logger.debug(TAG, "onRockerTap, direction:"+direction);
        if (handler == null) {
            Logger.error(TAG, "onRockerTap failed. handler: null");
            return;
        }
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(PTZ_STOP);
    }

    @Override
    public void onRockerDown(RockerView rockerView, int direction) {
        Logger.debug(TAG, "onRockerDown, direction:"+direction);
        if (handler == null) {
            Logger.error(TAG, "onRockerDown failed. handler: null");
            return;
        }
        handler.sendEmptyMessage(direction + PTZ_BASE);
    }

    @Override
    public void start() {
        // A new thread is made when none exists or the previous one has ended. The handler is
        // created only when it is null, and release() nulls both fields, so start() after release
        // rebuilds them together.
        if (handlerThread == null || !handlerThread.isAlive()) {
            handlerThread = new HandlerThread("ptz-control");
            handlerThread.start();
        }

        if (handler == null) {
            handler = new PtzHandler(handlerThread.getLooper());
        }
    }

    @Override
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

    private class PtzHandler extends Handler {

        private PtzHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            boolean success;
            // Checked on every message because setCameraInfo may never have succeeded; in that
            // case commands are logged and discarded.
            if (iotDevice == null) {
                Logger.error(TAG, "iotDevice is null");
                return;
            }

            switch (msg.what) {
                case PTZ_LEFT:
                    success = iotDevice.sendPelcoCmd3Data50();
                    Logger.debug(TAG, "handleMessage MSG_PTZ_LEFT: SUCCESS = " + success);
                    break;
                case PTZ_RIGHT:
                    success = iotDevice.sendPelcoCmd4Data50();
                    Logger.debug(TAG, "handleMessage MSG_PTZ_RIGHT: SUCCESS = " + success);
                    break;
                case PTZ_UP:
                    success = iotDevice.sendPelcoCmd1Data50();
                    Logger.debug(TAG, "handleMessage MSG_PTZ_UP: SUCCESS = " + success);
                    break;
                case PTZ_DOWN:
                    success = iotDevice.sendPelcoCmd2Data50();
                    Logger.debug(TAG, "handleMessage MSG_PTZ_DOWN: SUCCESS = " + success);
                    break;
                case PTZ_STOP:
                    success = iotDevice.sendPelcoCmd9();
                    Logger.debug(TAG, "handleMessage MSG_PTZ_STOP: SUCCESS = " + success);
                    break;
            }
        }
    }
}
