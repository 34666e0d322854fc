package com.zennetra.picamera.camera;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.view.RockerView;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.DeviceProperties;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;

/**
 * PTZ of an IPC camera driven by the rocker: pressing a direction starts the PTZ moving that way,
 * a direction change turns it, lifting stops it, and a quick tap moves one step. The device
 * calls block, so they run on a "ptz" thread between start() and stop(). While the live view is
 * not in panorama mode the rocker moves nothing. A camera of the JCP standard turns by its Pelco-D
 * commands instead, as a recorder's channel does.
 */
public class CameraManager2 extends RockerController {

    private static final String TAG = "CameraManager2";

    private static final int MSG_START = 1;
    private static final int MSG_STOP = 2;
    private static final int MSG_STEP = 3;

    /** Middle speed of StartPTZAction (0 slow, 1 middle, 2 fast). */
    private static final int SPEED_MIDDLE = 1;
    private static final int TAP_STEP = 1;

    private CameraInfo cameraInfo = null;
    private DeviceProperties device = null;
    private CommonDevice jcpDevice = null;
    private volatile boolean panoramaMode = true;

    private HandlerThread ptzThread = null;
    private Handler ptzHandler = null;

    public CameraManager2() {
    }

    public CameraManager2(CameraActivity activity, CameraInfo cameraInfo) {
        setCameraInfo(cameraInfo);
        Object iotDevice = cameraInfo == null ? null : IotDeviceFactory.createDevice(cameraInfo);
        if (iotDevice instanceof DeviceProperties) {
            setDevice((DeviceProperties) iotDevice);
        } else if (iotDevice instanceof CommonDevice) {
            jcpDevice = (CommonDevice) iotDevice;
        }
    }

    public void setCameraInfo(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    public void setDevice(DeviceProperties device) {
        this.device = device;
    }

    /**
     * The rocker moves the PTZ only while this is true.
     */
    public void setPanoramaMode(boolean panoramaMode) {
        this.panoramaMode = panoramaMode;
        if (!panoramaMode) {
            send(MSG_STOP, 0);
        }
    }

    @Override
    public void start() {
        if (ptzThread != null && ptzThread.isAlive()) {
            return;
        }
        ptzThread = new HandlerThread("ptz");
        ptzThread.start();
        ptzHandler = new PtzHandler(ptzThread.getLooper());
    }

    @Override
    public void stop() {
        release();
    }

    @Override
    public void release() {
        if (ptzHandler != null) {
            ptzHandler.removeCallbacksAndMessages(null);
            ptzHandler = null;
        }
        if (ptzThread != null) {
            ptzThread.quitSafely();
            ptzThread = null;
        }
    }

    private void send(int what, int direction) {
        Handler handler = ptzHandler;
        if (handler == null) {
            Logger.warn(TAG, "ptz not started, what: " + what);
            return;
        }
        if (MSG_STOP == what || MSG_START == what) {
            handler.removeCallbacksAndMessages(null);
        }
        handler.obtainMessage(what, direction, 0).sendToTarget();
    }

    @Override
    public void onRockerDown(RockerView rockerView, int direction) {
        if (panoramaMode) {
            send(MSG_START, direction);
        }
    }

    @Override
    public void onRockerDirectionChange(RockerView rockerView, int direction) {
        if (panoramaMode) {
            send(MSG_START, direction);
        }
    }

    @Override
    public void onRockerUp(RockerView rockerView, int direction) {
        send(MSG_STOP, direction);
    }

    @Override
    public void onRockerTap(RockerView rockerView, int direction) {
        send(MSG_STOP, direction);
        if (panoramaMode) {
            send(MSG_STEP, direction);
        }
    }

    @Override
    public void onRockerLongPress(RockerView rockerView, int direction) {
        Logger.debug(TAG, "onRockerLongPress, direction: " + direction);
    }

    /**
     * Rocker direction 0 left, 1 right, 2 up, 3 down is the PTZ action type; a refused start
     * means the PTZ is at its limit that way, reported as an edge (0 top, 1 bottom, 2 left,
     * 3 right).
     */
    private class PtzHandler extends Handler {
        PtzHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            DeviceProperties target = device;
            CommonDevice jcp = jcpDevice;
            if (target == null && jcp != null) {
                // a start turns until the stop; a step is a start stopped at once
                if (msg.what == MSG_STOP) {
                    Logger.debug(TAG, "stop");
                } else if (msg.arg1 == RockerView.DIRECTION_LEFT) {
                    jcp.sendPelcoCmd3Data50();
                } else if (msg.arg1 == RockerView.DIRECTION_RIGHT) {
                    jcp.sendPelcoCmd4Data50();
                } else if (msg.arg1 == RockerView.DIRECTION_UP) {
                    jcp.sendPelcoCmd1Data50();
                } else {
                    jcp.sendPelcoCmd2Data50();
                }
                if (msg.what != MSG_START) {
                    jcp.sendPelcoCmd9();
                }
                return;
            }
            if (target == null) {
                Logger.warn(TAG, "no device, what: " + msg.what);
                return;
            }
            switch (msg.what) {
                case MSG_START:
                    if (!target.startPtzAction(msg.arg1, SPEED_MIDDLE)) {
                        notifyEdgeOnMain(msg.arg1);
                    }
                    break;
                case MSG_STOP:
                    target.stopPtzAction();
                    break;
                case MSG_STEP:
                    target.runPtzActionAsync(msg.arg1, TAP_STEP);
                    break;
                default:
                    break;
            }
        }
    }

    private void notifyEdgeOnMain(int direction) {
        final int edge;
        switch (direction) {
            case RockerView.DIRECTION_UP: edge = 0; break;
            case RockerView.DIRECTION_DOWN: edge = 1; break;
            case RockerView.DIRECTION_LEFT: edge = 2; break;
            case RockerView.DIRECTION_RIGHT: edge = 3; break;
            default: return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notifyEdge(edge);
            }
        });
    }
}
