/*
 * Turns continuous pinch-scale values from a ZoomableTextureView into zoom commands on a camera
 * device, and also acts as a ZoomButton listener for direct in, out and stop presses. zoom()
 * compares each new scale with the previous one to choose a direction, and uses isScaleSettled to
 * decide whether the gesture has stopped changing. Commands are posted to a
 * "zoom-doubling-control" HandlerThread started in the constructor, where ZoomHandler calls the
 * device. zoomDirection and stopped send a stop before a reversal and hold back repeated stops.
 */
package com.zennetra.picamera.nvr;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.view.ZoomButton;
import com.zennetra.picamera.view.ZoomableTextureView;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ZoomDoublingDelegate implements ZoomButton.ZoomListener {

    private static final String TAG = "d";
    private static final int ZOOM_IN_BASE = 30000;
    private static final int MSG_ZOOM_IN = ZOOM_IN_BASE + 1;
    private static final int MSG_ZOOM_OUT = ZOOM_IN_BASE + 2;
    private static final int MSG_ZOOM_STOP = ZOOM_IN_BASE + 3;
    /**
     * Scale changes smaller than this count as no change, both in the settling test and in the
     * range-edge test.
     */
    private BigDecimal scaleThreshold = new BigDecimal("0.00005");
    /**
     * Holds the last scale that moved by at least the threshold; only isScaleSettled uses it, and
     * it is kept apart from lastScale.
     */
    private BigDecimal previousScale;
    /**
     * Holds the scale from the previous zoom() call; compareScale replaces it on every call.
     */
    private BigDecimal lastScale;

    private CommonDevice iotDevice;
    private Handler handler;
    private HandlerThread handlerThread;

    private int zoomDirection; // -1 缩小 0 保持 1 放大
    private boolean stopped;

    public ZoomDoublingDelegate() {
        startHandlerThread();
    }

    /**
     * The first call only records previousScale and returns false. After that, previousScale is
     * replaced only when the scale moves by the threshold or more, so a run of near-equal values
     * is always compared against the same reference. For example, previous 2.0 and scale 2.00003
     * differ by 0.00003, which is under 0.00005, so with a range of 1 to 4 the scale counts as
     * settled.
     */
    private boolean isScaleSettled(float scale, float minScale, float maxScale) {
        BigDecimal scaleBigDecimal = new BigDecimal(scale);
        if (previousScale == null) {
            previousScale = scaleBigDecimal;
            return false;
        }
        BigDecimal difference = scaleBigDecimal.subtract(previousScale);
        boolean similarScale = difference.abs().compareTo(scaleThreshold)<0;

        if (!similarScale) {
            previousScale = scaleBigDecimal;
        }

        // 缩放比例几乎不变且不在边界时，视为缩放结束
        return similarScale && !isOutOfRange(scale, minScale, maxScale);
    }

    /**
     * A scale within the threshold of either limit, or beyond it, counts as out of range. For
     * example, minScale 1.0 and scale 1.00004 give 0.99999 ≤ 1.0, so the result is true, and a
     * gesture resting at a limit is never reported as settled.
     */
    private boolean isOutOfRange(float scale, float minScale, float maxScale) {
        BigDecimal scaleBigDecimal = new BigDecimal(scale);
        // 小于等于最小缩放比例
        boolean outOfLeftRange = scaleBigDecimal.subtract(scaleThreshold).compareTo(new BigDecimal(minScale)) <= 0;

        // 大于等于最大缩放比例
        boolean outOfRightRange = scaleBigDecimal.add(scaleThreshold).compareTo(new BigDecimal(maxScale)) >= 0;

        return outOfLeftRange || outOfRightRange;
    }

    /**
     * Returns 1, -1 or 0 when the scale is larger than, smaller than or equal to lastScale after
     * both are rounded. Inside the range two decimals are kept, so 1.231 against 1.234 both round
     * to 1.23 and give 0; at the edges five decimals are kept so small moves still count.
     * lastScale is updated even when the result is 0.
     */
    private int compareScale(float scale, float minScale, float maxScale) {
        boolean outOfRange = false;
        int result = 0;
        if (lastScale==null) {
            Logger.error(TAG, "direction: should not run into here.");
        } else {
            if (isOutOfRange(scale, minScale, maxScale)) {
                outOfRange = true;
            }

            if (outOfRange) {
                // 如果超过范围，保留5位小数来精确计算
                result = new BigDecimal(scale).setScale(5, RoundingMode.HALF_UP).compareTo(lastScale.setScale(5, RoundingMode.HALF_UP));
            } else {
                result = new BigDecimal(scale).setScale(2, RoundingMode.HALF_UP).compareTo(lastScale.setScale(2, RoundingMode.HALF_UP));
            }
            lastScale = new BigDecimal(scale);
        }
        return result;
    }

    public void zoom(ZoomableTextureView view, float scale) {
        if (lastScale==null) {
            lastScale = new BigDecimal(scale);
        } else {
            // compareScale runs first and advances lastScale, so the direction is measured against
            // the previous call's scale even when this call ends in a stop.
            int direction = compareScale(scale, view.getMinScale(), view.getMaxScale());
            // 缩放完毕，停止缩放
            if(isScaleSettled(scale, view.getMinScale(), view.getMaxScale())) {
                stopZoom();
            } else if (direction>0) {
                zoomIn();
                zoomDirection = 1;
            } else if(direction<0) {
                zoomOut();
                zoomDirection = -1;
            } else {
                // 缩放未达到阈值，保持
                Logger.debug(TAG, "zoom: same scale.");
            }
        }
    }

    private void startHandlerThread() {
        if (handlerThread == null || !handlerThread.isAlive()) {
            handlerThread = new HandlerThread("zoom-doubling-control");
            handlerThread.start();
        }

        if (handler == null) {
            handler = new ZoomHandler(handlerThread.getLooper());
        }
    }

    private void zoomIn() {
        Logger.debug(TAG, "zoomIn: ");
        stopped = false;

        // Any direction other than zoom-in, including the initial 0, sends a stop first so the
        // device halts before it reverses. removeMessages keeps at most one pending copy of each
        // command.
        if (zoomDirection < 1) {
            handler.removeMessages(MSG_ZOOM_STOP);
            handler.sendEmptyMessage(MSG_ZOOM_STOP);
        }
        handler.removeMessages(MSG_ZOOM_IN);
        handler.sendEmptyMessage(MSG_ZOOM_IN);
    }

    private void zoomOut() {
        Logger.debug(TAG, "zoomOut: ");
        stopped = false;

        if (zoomDirection > 0) {
            handler.removeMessages(MSG_ZOOM_STOP);
            handler.sendEmptyMessage(MSG_ZOOM_STOP);
        }
        handler.removeMessages(MSG_ZOOM_OUT);
        handler.sendEmptyMessage(MSG_ZOOM_OUT);
    }

    public void stopZoom() {
        Logger.info(TAG, "zoomStop:");
        // stopped holds back repeated stops while zoom() keeps reporting a settled scale; zoomIn
        // and zoomOut clear it again.
        if (!stopped) {
            stopped = true;
            handler.removeMessages(MSG_ZOOM_STOP);
            handler.sendEmptyMessage(MSG_ZOOM_STOP);
        }
    }

    public void setCameraInfo(@NonNull CameraInfo cameraInfo) {
        if (cameraInfo == null || !cameraInfo.isPlayerReady()) {
            Logger.error(TAG, "cameraInfo is null");
            return;
        }
        Logger.debug(TAG, "API:"+cameraInfo.getDeviceIotId()+", camera:"+cameraInfo.getDeviceName());
        iotDevice = (CommonDevice)IotDeviceFactory.createDevice(cameraInfo);
    }

    /**
     * Lets a caller supply a device directly instead of having setCameraInfo create one.
     */
    public void setIotDevice(CommonDevice iotDevice) {
        this.iotDevice = iotDevice;
    }

    @Override
    public void onZoomOut() {
        // Button presses post commands directly, without the zoomDirection check, the preceding
        // stop or the duplicate removal that the gesture path uses.
        handler.sendEmptyMessage(MSG_ZOOM_OUT);

    }

    @Override
    public void onZoomStop() {
        // Clearing stopped first makes stopZoom send a stop even when the gesture path has already
        // sent one.
        stopped = false;
        stopZoom();
    }

    @Override
    public void onZoomIn() {
        handler.sendEmptyMessage(MSG_ZOOM_IN);
    }

    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (handlerThread != null) {
            handlerThread.quitSafely();
            handlerThread = null;
        }
    }

    private class ZoomHandler extends Handler {

        private ZoomHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            boolean success;
            // Commands that arrive before a device is set are logged and discarded.
            if (iotDevice == null) {
                Logger.error(TAG, "iotDevice is null");
                return;
            }

            switch (msg.what) {
                case MSG_ZOOM_IN:
                    success = iotDevice.zoomDoublingIn();
                    Logger.debug(TAG, "handleMessage MSG_ZOOM_DOUBLING_IN: SUCCESS = " + success);
                    break;

                case MSG_ZOOM_OUT:
                    success = iotDevice.zoomDoublingOut();
                    Logger.debug(TAG, "handleMessage MSG_ZOOM_DOUBLING_OUT: SUCCESS = " + success);
                    break;

                case MSG_ZOOM_STOP:
                    Logger.warn(TAG, "handleMessage MSG_ZOOM_DOUBLING_STOP: send!!!!");
                    success = iotDevice.zoomDoublingStop();
                    Logger.debug(TAG, "handleMessage MSG_ZOOM_DOUBLING_STOP: SUCCESS = " + success);
                    break;
                default:
                    Logger.error(TAG, "handleMessage: unhandle message.");
                    break;
            }
        }
    }
}
