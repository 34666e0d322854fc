package com.zennetra.picamera.entity;

import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.database.TbDevice;

/**
 * A camera's stored name and cover: the chosen cover type, the recommended cover picture and the
 * last frame or custom picture. save() writes it back to the device table.
 */
public class DeviceEntity extends TbDevice {

    public DeviceEntity() {
    }

    public DeviceEntity(CameraInfo cameraInfo) {
        super(cameraInfo);
    }

    /** The recommended cover picture chosen for cover type 1. */
    public String getCoverPath() {
        return getCoverUri();
    }

    public void setCoverPath(String coverPath) {
        setCoverUri(coverPath);
    }

    /** The last frame or the user's own picture, shown for the other cover types. */
    public String getCustomCoverPath() {
        return getFrameUri();
    }

    public void save() {
        App.getInstance().getDbSession().getDeviceDao().insertOrReplace(this);
    }
}
