/*
 * Reports device discovery outcomes: a failure code, found devices, or updated devices.
 */
package com.zennetra.picamera.newcamera;

import java.util.List;

public interface DeviceListCallback  {
    void onFailure(String code);

    void onDevicesFound(List<DeviceBean> devices);

    void onDevicesUpdated(List<DeviceBean> updated);
}
