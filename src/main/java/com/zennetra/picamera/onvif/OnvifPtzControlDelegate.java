/*
 * Turns rocker joystick gestures into ONVIF pan and tilt commands, sending them from a dedicated
 * HandlerThread so the OnvifUtils calls run off the caller's thread. start creates the thread and
 * a PtzHandler, and stop tears both down. In between, the rocker callbacks post messages coded
 * MSG_DIRECTION_BASE plus the rocker direction. PtzHandler maps each code to a move or stop call
 * that uses the first profile's token. Callbacks that arrive while no handler exists are logged
 * and dropped.
 */
package com.zennetra.picamera.onvif;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.camera.CameraInfoHolder;
import com.zennetra.picamera.camera.view.RockerView;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.utils.OnvifUtils;

public class OnvifPtzControlDelegate extends CameraInfoHolder {
    private static final String LOG_TAG = "OnvifPtzControlDelegate";
    private HandlerThread ptzThread;
    private Handler ptzHandler;

    /**
     * Rocker directions 0 to 4 map onto left, right, up, down and stop; e.g. direction 2 gives
     * 10002, which is MSG_PTZ_UP. Any other value reaches the handler's default branch and is
     * ignored.
     */
    private static final int MSG_DIRECTION_BASE = 10000;

    private static final int MSG_PTZ_LEFT = MSG_DIRECTION_BASE + 0;
    private static final int MSG_PTZ_RIGHT = MSG_DIRECTION_BASE + 1;
    private static final int MSG_PTZ_UP = MSG_DIRECTION_BASE + 2;
    private static final int MSG_PTZ_DOWN = MSG_DIRECTION_BASE + 3;
    private static final int MSG_PTZ_STOP = MSG_DIRECTION_BASE + 4;

    private OnvifDevice device;


    /**
     * setDevice ignores null, so a null argument leaves device null and the handler then drops
     * every message.
     */
    public OnvifPtzControlDelegate(OnvifDevice device) {
        setDevice(device);
    }

    /**
     * Gives "" when there are no profiles; it is read on the PTZ thread for each message, so it
     * follows the device set at that time.
     */
    private String getProfileToken() {
        if (device == null || device.getProfileList()== null || device.getProfileList().isEmpty()) return "";
        return device.getProfileList().get(0).getToken();
    }

    @Override
    public void setRockerConfig(RockerView.RockerChangeListener listener) {
        //nothing
    }

    @Override
    public void bindRocker(RockerView rockerView) {
        // Registers this object itself as the listener, so the rocker's callbacks below drive the
        // PTZ queue.
        rockerView.setOnRockChangeListener(this);
    }

    @Override
    public void onRockerDirectionChange(RockerView rockerView, int direction) {
        Logger.info(LOG_TAG, "onRockerDirectionChange, direction:"+direction);

        // Reading the field once into a local means a concurrent stop() that nulls it cannot fail
        // between the check and the send.
        Handler handler = ptzHandler;
        if (handler == null) {
            Logger.warn(LOG_TAG, "onRockerDirectionChange failed. handler: null");
            return;
        }
        // Pending messages are not cleared, so successive direction changes run in the order they
        // were queued.
        handler.sendEmptyMessage(MSG_DIRECTION_BASE + direction);
    }

    /**
     * A null device is checked and ignored despite the annotation, keeping the previous device.
     */
    public void setDevice(@NonNull OnvifDevice device) {
        if (device == null) {
            Logger.warn(LOG_TAG, "onvifDevice is null");
            return;
        }
        this.device = device;
        Logger.info(LOG_TAG, "onvifDevice:"+device);
    }

    @Override
    public void onRockerUp(RockerView rocker, int direction) {
        Logger.info(LOG_TAG, "onRockerUp, direction:"+direction);
        Handler handler = ptzHandler;
        if (handler == null) {
            Logger.warn(LOG_TAG, "onRockerUp failed. handler: null");
            return;
        }
        // Drops any queued move messages first so none of them runs after the stop command.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(MSG_PTZ_STOP);

    }

    @Override
    public void onRockerLongPress(RockerView rocker, int direction) {
        Logger.info(LOG_TAG, "onRockerLongPress, direction:"+direction);
    }

    /**
     * Can be called repeatedly: a live thread and an existing handler are reused, and only a
     * missing or dead thread is replaced.
     */
    @Override
    public void start() {
        if (ptzThread == null || !ptzThread.isAlive()) {
            ptzThread = new HandlerThread("ptz-control");
            ptzThread.start();
        }
        if (ptzHandler == null) {
            ptzHandler = new PtzHandler(ptzThread.getLooper());
        }
    }

    @Override
    public void onRockerTap(RockerView rocker, int direction) {
        Logger.info(LOG_TAG, "onRockerTap, direction:"+direction);
        Handler handler = ptzHandler;
        if (handler == null) {
            Logger.warn(LOG_TAG, "onRockerTap failed. handler: null");
            return;
        }
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(MSG_PTZ_STOP);
    }

    @Override
    public void stop() {
        // Clears the queue, then quitSafely lets the looper end once nothing more is due; nulling
        // both fields makes later rocker callbacks log and return.
        if (ptzHandler != null) {
            ptzHandler.removeCallbacksAndMessages(null);
            ptzHandler = null;
        }
        if (ptzThread != null) {
            ptzThread.quitSafely();
            ptzThread = null;
        }
    }

    @Override
    public void onRockerDown(RockerView rocker, int direction) {
        Logger.info(LOG_TAG, "onRockerDown, direction:"+direction);
        Handler handler = ptzHandler;
        if (handler == null) {
            Logger.warn(LOG_TAG, "onRockerDown failed. handler: null");
            return;
        }
        // Queues a move for the pressed direction without clearing earlier messages.
        handler.sendEmptyMessage(MSG_DIRECTION_BASE + direction);
    }


    private class PtzHandler extends Handler {

        private PtzHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on the PTZ thread; left and right set the first value to -0.5 and 0.5, up and
            // down set the second to 0.5 and -0.5, e.g. left sends (-0.5, 0.0). The results are
            // only logged.
            if (device == null) {
                Logger.warn(LOG_TAG, "onvifDevice is null");
                return;
            }
            switch (msg.what) {
                case MSG_PTZ_LEFT: {
                    boolean result = OnvifUtils.startPtzMove(device, getProfileToken(), -0.5f, 0.0f);
                    Logger.info(LOG_TAG, "handleMessage MSG_PTZ_LEFT: SUCCESS = " + result);
                    break;
                }

                case MSG_PTZ_RIGHT: {
                    boolean result = OnvifUtils.startPtzMove(device, getProfileToken(), 0.5f, 0.0f);
                    Logger.info(LOG_TAG, "handleMessage MSG_PTZ_RIGHT: SUCCESS = " + result);
                    break;
                }

                case MSG_PTZ_UP: {
                    boolean result = OnvifUtils.startPtzMove(device, getProfileToken(), 0.0f, 0.5f);
                    Logger.info(LOG_TAG, "handleMessage MSG_PTZ_UP: SUCCESS = " + result);
                    break;
                }

                case MSG_PTZ_DOWN: {
                    boolean result = OnvifUtils.startPtzMove(device, getProfileToken(), 0.0f, -0.5f);
                    Logger.info(LOG_TAG, "handleMessage MSG_PTZ_DOWN: SUCCESS = " + result);
                    break;
                }

                case MSG_PTZ_STOP: {
                    boolean result = OnvifUtils.stopPtzMove(device, getProfileToken());
                    Logger.info(LOG_TAG, "handleMessage MSG_PTZ_STOP: SUCCESS = " + result);
                    break;
                }
                default:
                    break;
            }

        }
    }
}
