/*
 * Decides what a click on the PVR entry does for a camera, based on the storage status in its
 * cached device state. performAction reads the cached state from cameraInfo; when it is absent or
 * older than two minutes, it asks DevicePropertyManager to refresh and, on success, runs
 * performAction again. A state that fails DevicePropertyUtil.isValid only logs and shows a failure
 * toast. With fresh, valid state, the storage status value picks one outcome: a screen callback,
 * the hint_formatting_sdcard toast, or starting PVRActivity directly.
 */
package com.zennetra.picamera.camera.action;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.contract.OnClickAction;
import com.zennetra.picamera.camera.contract.PvrActionCallback;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;
import com.zennetra.picamera.iotdevice.util.DeviceLogger;
import com.zennetra.picamera.iotdevice.util.DevicePropertyUtil;
import com.zennetra.picamera.pvr.PVRActivity;
import com.zennetra.picamera.view.ToastUtils;

import java.util.Calendar;

public class AliOpenPvrOnClickAction implements OnClickAction {
    private static final String TAG = "AliOpenPvrOnClickAction";

    private Activity activity;
    private CameraInfo cameraInfo;
    private PvrActionCallback callback;

    public AliOpenPvrOnClickAction(Activity activity, CameraInfo cameraInfo, PvrActionCallback callback) {
        this.activity = activity;
        this.cameraInfo = cameraInfo;
        this.callback = callback;
    }

    /**
     * The refresh is asynchronous, and the success callback ignores the value it receives. It
     * re-enters performAction, which reads the state from cameraInfo again. A failed refresh only
     * logs, so the click has no visible result.
     */
    private void refreshPropertyAndOpenPvr() {
        DevicePropertyManager.getInstance().refreshProperty(cameraInfo, new DevicePropertyManager.PropertyCallback2() {
            @Override
            public void onSuccess(@NonNull BasePropertyValue basePropertyValue) {
                // Skips the follow-up once the activity is gone, since performAction may show a
                // toast or start an activity with it.
                if (activity.isDestroyed()) {
                    return;
                }
                performAction();
            }

            @Override
            public void onFailed() {
                Log.w(TAG, "refreshPropertyAndOpenPVR failed");
            }
        });
    }

    @Override
    public void performAction() {
        BasePropertyValue basePropertyValue = cameraInfo.getDeviceState();
        if (basePropertyValue == null) {
            refreshPropertyAndOpenPvr();
        } else if (!DevicePropertyUtil.isValid(basePropertyValue)) {
            DeviceLogger.logInvalidProperty(TAG, basePropertyValue, "AliIotOpenPvrOnClickAction action");
            ToastUtils.show(activity.getString(R.string.failed));
        } else {
            // Cached properties older than two minutes are fetched again first
            if (Calendar.getInstance().getTimeInMillis() - basePropertyValue.getUpdateTime() > 2 * 60 * 1000) {
                // Example: a state updated 180000 ms ago exceeds 120000, so this refresh runs and
                // the rest is skipped.
                refreshPropertyAndOpenPvr();
                return;
            }
            // The cast assumes that valid state here is a CameraProperties; another subtype would
            // throw ClassCastException.
            CameraProperties properties = (CameraProperties) basePropertyValue;

            if (properties.getStorageStatus() == null) {
                String msg = "property of StorageStatus is null. productKey: " + cameraInfo.getProductKey();
                Log.w(TAG, "AliIotOpenPvrOnClickAction::action() " + msg);
                return;
            }

            int status = properties.getStorageStatus().getValue();

            Logger.debug(TAG, "storageStatus: " + status);

            // Status values are matched exactly, and a value no branch lists falls through, so the
            // click does nothing. Callback branches are skipped silently when no callback was
            // supplied.
            if (status == 83 || status == 2 || status == 81) {
                PvrActionCallback cb = callback;
                if (cb != null) {
                    cb.onPlayLive();
                }
            } else if (status == 84) {
                PvrActionCallback cb = callback;
                if (cb != null) {
                    cb.onShowStorageHint();
                }
            } else if (status == 0) {
                PvrActionCallback cb = callback;
                if (cb != null) {
                    cb.onOpenPvr();
                }
            } else if (status == 3) {
                ToastUtils.show(activity.getString(R.string.hint_formatting_sdcard));
            } else if (status == 82 || status == 1) {
                PVRActivity.start(activity, cameraInfo);
            }
        }
    }
}
