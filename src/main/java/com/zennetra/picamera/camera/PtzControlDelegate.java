/*
 * Turns rocker and D-pad input into pan-tilt commands for a camera device, and runs the device
 * calls on a background HandlerThread so the synchronous calls do not block the caller. init must
 * run before any rocker callback, since those post straight to the handler. A long press posts a
 * start command and then a step message that re-posts itself every 300 ms while pressed. Releasing
 * sends a finish command, while a short touch sends a single step instead. The volatile pressed
 * flag is shared between the input thread and the handler thread, and queued step messages
 * re-check it before acting.
 */
package com.zennetra.picamera.camera;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.sky.clientcommon.MLog;
import com.zennetra.picamera.friend.DeviceInfo2;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.callback.OnRockChangeListener;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.ipc.CommonDevice_SKY;
import com.zennetra.picamera.iotdevice.ipc.CommonIPCDevice;
import com.zennetra.picamera.iotdevice.ipc.IOTDeviceFactory;

public class PtzControlDelegate implements OnRockChangeListener {

    private static final String TAG = "PtzControlDelegate";
    private static final int SPEED_SLOW = 0;
    private static final int SPEED_MIDDLE = 1;
    private static final int SPEED_FAST = 2;

    /**
     * Direction codes returned by switchKeyCodeToDirection and passed as arg1 of each command
     * message.
     */
    private static final int ROCKER_LEFT = 0;
    private static final int ROCKER_RIGHT = 1;
    private static final int ROCKER_UP = 2;
    private static final int ROCKER_DOWN = 3;

    private static final int DEFAULT_ONCE_STEP = 1;

    /**
     * Step size for each long-press action; a tap moves by DEFAULT_ONCE_STEP.
     */
    private static final int DEFAULT_LONG_PRESS_STEP = 10;

    /**
     * Message codes for start, repeating step, finish and tap.
     */
    private static final int MSG_INIT_PTZ = 0x03e9;

    private static final int MSG_PTZ_LONG_PRESS = 0x03ea;

    private static final int MSG_FINISH_PTZ = 0x03eb;

    private static final int MSG_PTZ_TAP = 0x03ec;

    /**
     * Initial minimum gap in milliseconds between two long-press device actions.
     */
    private static final int DEFAULT_DELAY = 300;

    private static final int STOP_PTZ_DELAY = 10000;
    private Handler handler;
    private Handler showerKeyInfoHandler;
    private HandlerThread handlerThread;
    private BaseIOTDevice iotDevice;
    private boolean initSuccess = false;

    private volatile boolean pressed = false;

    private int ptzStepInterval = DEFAULT_DELAY;
    /**
     * Uptime of the last device action, used to space out long-press steps. Finish resets it to 0,
     * so the first step of the next long press passes the interval check at once.
     */
    private long lastActionTime;
    private int tapIntervalSlop = 200;
    private boolean hasTouchDown = false;

    /**
     * Throws IllegalArgumentException when the camera has no DeviceInfo2.
     */
    public PtzControlDelegate(CameraInfo cameraInfo) {
        // The device is built from the product key and iot id, so a camera without this info
        // cannot be controlled.
        DeviceInfo2 aliDeviceInfo = cameraInfo.getAliDeviceInfo();
        if (aliDeviceInfo == null) {
            throw new IllegalArgumentException("the device is not compatible,cameraInfo temporarily support" +
                    "ali related device");
        }
        iotDevice = IOTDeviceFactory.createIOTDevice(aliDeviceInfo.getProductKey(), aliDeviceInfo.getIotId());
    }

    /**
     * Leaves the device null, so the handler drops every message until setCameraInfo supplies a
     * device.
     */
    public PtzControlDelegate() {

    }

    public void attachKeyInfoHandler(Handler handler) {
        showerKeyInfoHandler = handler;
    }

    public void detachKeyInfoHandler() {
        showerKeyInfoHandler = null;
    }

    /**
     * Without DeviceInfo2, the previously created device is kept.
     */
    public void setCameraInfo(CameraInfo cameraInfo) {
        DeviceInfo2 aliDeviceInfo = cameraInfo.getAliDeviceInfo();
        if (aliDeviceInfo != null) {
            // The cast requires the factory to return a CommonIPCDevice for this product key.
            iotDevice = (CommonIPCDevice) IOTDeviceFactory.createIOTDevice(aliDeviceInfo.getProductKey(), aliDeviceInfo.getIotId());
        }
    }

    public void init() {
        // Rebuilds the thread after release or if it has died. The handler is created only when
        // none exists, so a second init keeps the current handler.
        if (handlerThread == null || !handlerThread.isAlive()) {
            handlerThread = new HandlerThread("ptz-control");
            handlerThread.start();
        }


        if (handler == null) {
            handler = new PtzControlHandler(handlerThread.getLooper());
        }

    }

    @Override
    public void onRockerTap(int direction) {
        MLog.d(TAG, "onRockerTap: ");
        // Clears every queued start, step and finish message before the single step.
        handler.removeCallbacksAndMessages(null);
        sendTapCommand(direction, DEFAULT_ONCE_STEP);

    }

    @Override
    public void onRockerLongPress(int direction) {
        MLog.d(TAG, "onRockerLongPress: ");
        // pressed is set before posting, so the first step message sees it true. Start and step
        // share delay 0 and are queued in order, so the start command always runs first.
        pressed = true;
        sendInitCommand(direction);
        sendLongPressCommand(direction, DEFAULT_LONG_PRESS_STEP, 0);
    }

    @Override
    public void onRockerDown(int direction) {
        // Lets onRockerUp tell a short touch from a long press. It is cleared when a tap is sent
        // and whenever a long-press step acts.
        hasTouchDown = true;

    }

    @Override
    public void onRockerDirectionChange(int newDirection) {
        MLog.d(TAG, "onRockerDirectionChange: pressed = " + pressed);
        // 切换方向时，如果还在长按处理中，则重新发起一次长按的命令
        if (pressed) {
            // Drops the queued step for the old direction and restarts the chain with the new one,
            // without sending a new start command.
            handler.removeMessages(MSG_PTZ_LONG_PRESS);
            sendLongPressCommand(newDirection, DEFAULT_LONG_PRESS_STEP, 0);
        }
    }

    /**
     * Once a long press has started, releasing sends finish even if no step has run yet. pressed
     * is cleared and pending messages are removed first, so no queued step acts after the finish.
     */
    @Override
    public void onRockerUp(int direction) {
        MLog.d(TAG, "onRockerUp: ");
        boolean wasPressed = pressed;
        pressed = false;
        handler.removeCallbacksAndMessages(null);
        // 如果手指有点击行为，发点按指令
        if (hasTouchDown && !wasPressed) {
            sendTapCommand(direction, DEFAULT_ONCE_STEP);
        } else {
            //发送finish消息
            sendFinishCommand(0);
            pressed = false;
        }
    }

    private void sendInitCommand(int direction) {
        Message message = handler.obtainMessage(MSG_INIT_PTZ);
        message.arg1 = direction;
        message.arg2 = DEFAULT_ONCE_STEP;
        handler.sendMessageDelayed(message, 0);
    }

    private void sendLongPressCommand(int direction, int step, int delay) {
        MLog.d(TAG, "sendLongPressCommand: delay = " + delay);
        // Reads the handler once and stops when it is null, so a step re-posting itself after
        // release ends the chain quietly.
        Handler h = handler;
        if (h == null) {
            return;
        }
        Message message = h.obtainMessage(MSG_PTZ_LONG_PRESS);
        message.arg1 = direction;
        message.arg2 = step;
        h.sendMessageDelayed(message, delay);
    }

    private void sendTapCommand(int direction, int step) {
        // Clearing the flag means a later up without a new down sends finish instead of a second
        // tap.
        hasTouchDown = false;
        Message message = handler.obtainMessage(MSG_PTZ_TAP);
        message.arg1 = direction;
        message.arg2 = step;
        handler.sendMessage(message);
    }


    private void sendFinishCommand(int delay) {
        MLog.d(TAG, "sendFinishCommand: ");
        Message message = handler.obtainMessage(MSG_FINISH_PTZ);
        handler.sendMessageDelayed(message, delay);
    }


    /**
     * Finish is posted only if a long press was active. It is queued with delay 0 before
     * quitSafely, which still runs messages already due, so the device is told to stop before the
     * thread ends.
     */
    public void release() {
        if (handler != null) {
            boolean wasPressed = pressed;
            pressed = false;
            handler.removeCallbacksAndMessages(null);
            if (wasPressed) {
                sendFinishCommand(0);
            }
            handler = null;
        }

        if (handlerThread != null) {
            handlerThread.quitSafely();
            handlerThread = null;
        }
    }

    private class PtzControlHandler extends Handler {

        private PtzControlHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only CommonDevice_SKY devices have the pan-tilt calls; for any other device every
            // message is ignored.
            if (iotDevice == null) {
                initSuccess = false;
                return;
            }
            if (!(iotDevice instanceof CommonDevice_SKY)) {
                MLog.i(TAG, "onImageFlipClick() device not skyworth");
                return;
            }
            switch (msg.what) {
                case MSG_INIT_PTZ:
                    int startDirection = msg.arg1;
                    int startStep = msg.arg2;
                    initSuccess = ((CommonDevice_SKY) iotDevice).startPtzControlSync(startDirection, startStep);
                    MLog.d(TAG, "handleMessage: init " + initSuccess);
                    break;
                case MSG_PTZ_LONG_PRESS:
                    //长按处理
                    if (!pressed) {
                        break;
                    }
                    long currentTimeMillis = SystemClock.uptimeMillis();
                    int direction = msg.arg1;
                    int step = msg.arg2;
                    //不停的往handler中发送长按的命令去执行
                    if (pressed) {
                        // Re-posts before acting, keeping a 300 ms cadence while pressed. Example:
                        // step due at t=1000 with lastActionTime 700 gives 300 ≥ ptzStepInterval,
                        // so it acts and sets lastActionTime to 1000.
                        sendLongPressCommand(direction, step, 300);
                    }
                    if (currentTimeMillis - lastActionTime >= ptzStepInterval) {
                        if (!isEndOfDirection(direction)) {
                            MLog.d(TAG, "handleMessage: " + direction + " end");
                        }
                        MLog.d(TAG, "handleMessage MSG_PTZ_LONG_PRESS: SUCCESS = "
                                + ((CommonDevice_SKY) iotDevice).ptzActionControlSync(direction, step));
                        lastActionTime = currentTimeMillis;
                        hasTouchDown = false;
                    }
                    break;
                case MSG_PTZ_TAP:
                    // A tap acts at once without the interval check, but still updates
                    // lastActionTime, so a following long-press step waits the full interval.
                    long now = SystemClock.uptimeMillis();
                    int tapDirection = msg.arg1;
                    int tapStep = msg.arg2;

                    if (!isEndOfDirection(tapDirection)) {
                        MLog.d(TAG, "handleMessage: " + tapDirection + " end");
                    }
                    MLog.d(TAG, "handleMessage MSG_PTZ_TAP: SUCCESS = "
                            + ((CommonDevice_SKY) iotDevice).ptzActionControlSync(tapDirection, tapStep));
                    lastActionTime = now;

                    break;
                case MSG_FINISH_PTZ:
                    ((CommonDevice_SKY) iotDevice).stopPtzControlSync();
                    initSuccess = false;
                    lastActionTime = 0;
                    MLog.d(TAG, "handleMessage: finish");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns false for every direction, so the "end" log line runs before each step and tap.
     */
    private boolean isEndOfDirection(int direction) {
        return false;
    }

    /**
     * D-pad keys map to the rocker codes; any other key yields -1, which callers must treat as no
     * direction.
     */
    public int switchKeyCodeToDirection (int keyCode){
        int direction;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                direction = ROCKER_LEFT;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                direction = ROCKER_RIGHT;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                direction = ROCKER_UP;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                direction = ROCKER_DOWN;
                break;
            default:
                direction = -1;
                break;
        }
        return direction;
    }


}
