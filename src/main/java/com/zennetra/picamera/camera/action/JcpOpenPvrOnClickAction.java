/*
 * Decides what a click on the PVR entry does for a camera whose record configuration is cached on
 * its media config. performAction uses the cached JCPSdcardInfo if it is at most 20 seconds old:
 * with recording enabled it starts PVRActivity, and otherwise the callback's onOpenPvr runs. A
 * missing or stale cache triggers getRecordConfig on a device built by IotDeviceFactory. A
 * successful reply is stored with the current time, and performAction runs again, now finding a
 * fresh cache.
 */
package com.zennetra.picamera.camera.action;

import android.content.Context;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.jco.bean.JCPSdcardInfo;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.contract.OnClickAction;
import com.zennetra.picamera.camera.contract.PvrActionCallback;
import com.zennetra.picamera.settingmodel.GenericValue;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.pvr.PVRActivity;

import java.util.Calendar;

public class JcpOpenPvrOnClickAction implements OnClickAction {
    private static final String TAG = "JCPOpenPvrOnClickAction";

    private Context context;
    private CameraInfo cameraInfo;
    private PvrActionCallback callback;

    public JcpOpenPvrOnClickAction(Context context, CameraInfo cameraInfo, PvrActionCallback callback) {
        this.context = context;
        this.cameraInfo = cameraInfo;
        this.callback = callback;
    }

    /**
     * Either null guard ends the click with only a log line. The cast assumes the factory returns
     * a CommonDevice for this camera.
     */
    private void refreshPropertyAndOpenPvr() {
        final CameraInfo cameraInfo = this.cameraInfo;
        if (cameraInfo == null) {
            Logger.error(TAG, "refreshJCPPropertyAndOpenPVR, cameraInfo is null");
            return;
        }

        CommonDevice device = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);
        if (device == null) {
            Logger.error(TAG, "refreshJCPPropertyAndOpenPVR ,device is null");
            return;
        }
        device.getRecordConfig(new ObjectPanelCallback<JCPSdcardInfo>() {
            @Override
            public Class<?> getDataClass() {
                return JCPSdcardInfo.class;
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPSdcardInfo> response) {
                // A failed response only logs; the cached value and timestamp stay as they were.
                if (response.isSuccess()) {
                    GenericValue<JCPSdcardInfo> value = JcpOpenPvrOnClickAction.this.cameraInfo.getMediaConfig().getRecordConfigValue();
                    if (value == null) {
                        // No cached holder to store into, so decide from the fetched config directly.
                        JCPSdcardInfo config = response.getData();
                        if (config != null && config.isRecordEnabled()) {
                            PVRActivity.start(context, cameraInfo);
                        } else if (callback != null) {
                            callback.onOpenPvr();
                        }
                        return;
                    }
                    // Storing the time before re-entering performAction makes the cache fresh, so
                    // the second pass takes the decision branch instead of fetching again.
                    value.setValue(response.getData());
                    value.setTime(Calendar.getInstance().getTimeInMillis());
                    performAction();
                } else {
                    Logger.warn(TAG, "JCPOpenPvrOnClickAction::refreshJCPPropertyAndOpenPVR failed., response --> " + response);
                }
            }

            @Override
            public boolean isParsed() {
                return true;
            }
        });
    }

    @Override
    public void performAction() {
        GenericValue<JCPSdcardInfo> value = cameraInfo.getMediaConfig().getRecordConfigValue();
        if (value == null) {
            // Example: a value stamped 25000 ms ago exceeds 20000, so it is fetched again; at
            // 15000 ms the cached config is used.
            refreshPropertyAndOpenPvr();
        } else if (Calendar.getInstance().getTimeInMillis() - value.getTime() > 20000L) {
            // Cached record config is too old, fetch it again first
            refreshPropertyAndOpenPvr();
        } else {
            JCPSdcardInfo config = value.getValue();
            // A null config counts as recording disabled and goes to the callback.
            if (config != null && config.isRecordEnabled()) {
                PVRActivity.start(context, cameraInfo);
            } else {
                PvrActionCallback cb = callback;
                if (cb != null) {
                    cb.onOpenPvr();
                }
            }
        }
    }
}
