/*
 * Common base for IPC devices: it passes productKey and iotId up to BaseIOTDevice and chooses the
 * property-value type the base class creates.
 */
package com.zennetra.picamera.iotdevice.ipc;

import com.zennetra.picamera.iotbean.propertyvalue.BaseIPCPropertyValue;
import com.zennetra.picamera.iotbean.propertyvalue.BasePropertyValue;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;

/**
 * <p>
 * 【描述】：IPC设备基类，提供ipc通用功能
 */

public abstract class CommonIPCDevice extends BaseIOTDevice {

    @SuppressWarnings("unused")
    private static final String TAG = CommonIPCDevice.class.getSimpleName();

    public CommonIPCDevice(String productKey, String iotId) {
        super(productKey, iotId);
    }

    /**
     * Subclasses get a BaseIPCPropertyValue as their property holder unless they override this.
     */
    @Override
    protected BasePropertyValue createPropertyValue() {
        return new BaseIPCPropertyValue();
    }
}
