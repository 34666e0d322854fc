package com.zennetra.picamera.nvrsetting.upgrade;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.response.CommonResponse;
import com.zennetra.picamera.ota.model.ResponseData;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.skyhttp.model.UpgradeResponse;
import com.zennetra.picamera.upgrade.model.UpgradeInfo;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.UpgradeChecker;

import java.util.HashMap;
import java.util.Map;

/**
 * Firmware upgrade of one NVR channel camera: checks for a new version, then has the camera
 * download and install it. One instance per camera (by IoT id), so every screen sees the same
 * state.
 */
public class DeviceUpgrade {
    private static final String TAG = "DeviceUpgrade";

    /** Not checked yet, or the check failed. */
    public static final int STATUS_IDLE = 0;
    /** Checked: the camera runs the newest version. */
    public static final int STATUS_NEWEST = 1;
    /** The camera is downloading and installing. */
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_CHECKING = 3;
    /** The camera accepted and finished the upgrade. */
    public static final int STATUS_DOWNLOADED = 4;
    /** A new version waits to be installed. */
    public static final int STATUS_PENDING = 5;
    /** The upgrade request failed. */
    public static final int STATUS_FAILED = 6;

    /**
     * Every callback has an empty default: a screen overrides only what it shows.
     */
    public interface UpgradeListener {
        default void onRefresh() {
        }

        default void onUpgradeChanged() {
        }

        default void onDeviceUpdated(CameraInfo updated) {
        }

        default void onUpgradeStateChanged(boolean stop, DeviceUpgrade upgrade) {
        }

        default void onCheckComplete(boolean success, DeviceUpgrade deviceUpgrade) {
        }

        default void onDeviceUpgraded(CameraInfo cameraInfo) {
        }

        default void onUpgradeStarted() {
        }

        default void onUpgradeFinished() {
        }
    }

    private static final Map<String, DeviceUpgrade> upgrades = new HashMap<>();

    private final CameraInfo device;
    private int status = STATUS_IDLE;
    private String version;
    private UpgradeListener listener;

    private DeviceUpgrade(CameraInfo device) {
        this.device = device;
    }

    /**
     * The upgrade of this camera; a null camera gets a detached instance that stays idle.
     */
    public static synchronized DeviceUpgrade forDevice(CameraInfo device) {
        if (device == null) {
            return new DeviceUpgrade(null);
        }
        String key = device.getDeviceIotId();
        DeviceUpgrade upgrade = upgrades.get(key);
        if (upgrade == null) {
            upgrade = new DeviceUpgrade(device);
            upgrades.put(key, upgrade);
        }
        return upgrade;
    }

    /**
     * True while any camera has a new version waiting.
     */
    public static synchronized boolean hasDeviceForDownload() {
        for (DeviceUpgrade upgrade : upgrades.values()) {
            if (upgrade.isPending()) {
                return true;
            }
        }
        return false;
    }

    public void setUpgradeListener(UpgradeListener listener) {
        this.listener = listener;
    }

    public int getStatus() {
        return status;
    }

    public String getVersion() {
        return version;
    }

    public boolean isPending() {
        return status == STATUS_PENDING;
    }

    private void setStatus(int status) {
        this.status = status;
        if (listener != null) {
            listener.onRefresh();
        }
    }

    /**
     * Checks for a new version, unless a check or an upgrade runs.
     */
    public void start() {
        if (device == null || status == STATUS_CHECKING || status == STATUS_DOWNLOADING) {
            return;
        }
        setStatus(STATUS_CHECKING);
        UpgradeChecker.checkUpgrade(device, new UpgradeChecker.UpgradeCallback() {
            @Override
            public void onCurrentVersion(String currentVersion) {
                version = currentVersion;
            }

            @Override
            public void onResult(boolean hasNew, UpgradeInfo info, UpgradeResponse response, ResponseData responseData) {
                setStatus(hasNew ? STATUS_PENDING : STATUS_NEWEST);
                if (listener != null) {
                    listener.onCheckComplete(hasNew, DeviceUpgrade.this);
                }
            }

            @Override
            public void onFailure() {
                setStatus(STATUS_IDLE);
                if (listener != null) {
                    listener.onCheckComplete(false, DeviceUpgrade.this);
                }
            }
        });
    }

    /**
     * Tells the camera to download and install the waiting version.
     */
    public void upgrade() {
        if (!isPending()) {
            return;
        }
        IotDevice iotDevice = IotDeviceFactory.createDevice(device);
        if (iotDevice == null) {
            Logger.error(TAG, "upgrade, no device for:" + device.getDeviceIotId());
            return;
        }
        setStatus(STATUS_DOWNLOADING);
        if (listener != null) {
            listener.onUpgradeStarted();
            listener.onUpgradeStateChanged(false, this);
        }
        iotDevice.sendCommand(CommandBuilder.build("SK_SETTING_SET_UPGRADE"), new ObjectPanelCallback<CommonResponse>() {
            @Override
            public Class<?> getDataClass() {
                return CommonResponse.class;
            }

            @Override
            public void onResponse(PanelObjectResponse<CommonResponse> response) {
                boolean success = response.isSuccess() && response.getData() != null && response.getData().isSuccess();
                Logger.info(TAG, "upgrade " + device.getDeviceIotId() + ":" + success);
                setStatus(success ? STATUS_DOWNLOADED : STATUS_FAILED);
                if (listener != null) {
                    listener.onUpgradeStateChanged(true, DeviceUpgrade.this);
                    listener.onUpgradeFinished();
                    if (success) {
                        listener.onDeviceUpgraded(device);
                    }
                }
            }
        });
    }

    /**
     * A tap installs a waiting version, or checks again after a failure.
     */
    public void handleClick() {
        if (isPending()) {
            upgrade();
        } else if (status == STATUS_IDLE || status == STATUS_FAILED) {
            start();
        }
    }
}
