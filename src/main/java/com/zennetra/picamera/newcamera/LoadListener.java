/*
 * Receives the result of the device list reload started after a test-mode bind, and holds the
 * scanner activity and the new device's iotId. On success it first sets the camera's time zone,
 * which blocks until the device answers, then posts SuccessRunnable to the list view. On error it
 * skips the time zone and posts FailureRunnable.
 */
package com.zennetra.picamera.newcamera;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.home.tabcamera.DeviceLoader;

class LoadListener implements DeviceLoader.TaskCallback {
    final DeviceScannerActivity activity;
    final String iotId;

    LoadListener(DeviceScannerActivity activity, String iotId) {
        this.activity = activity;
        this.iotId = iotId;
    }

    @Override
    public void onNext() {

    }

    @Override
    public void onSuccess() {
        Logger.info("DiscoveryDeviceActivity", "requestDeviceList, onLoadedSuccess");
        activity.setTimeZone(iotId);
        activity.deviceList.post(new SuccessRunnable(this));
    }

    @Override
    public void onError() {
        Logger.warn("DiscoveryDeviceActivity", "requestDeviceList, onLoadedFailure");
        activity.deviceList.post(new FailureRunnable(this));
    }
}
