/*
 * Posted after a failed device list reload. It still opens the naming screen for the bound
 * device's iotId and finishes the scanner, just as SuccessRunnable does.
 */
package com.zennetra.picamera.newcamera;

import com.zennetra.picamera.newcamera.common.NamedDeviceActivity;

class FailureRunnable implements Runnable {
    final LoadListener loadListener;

    FailureRunnable(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public void run() {
        NamedDeviceActivity.launch(loadListener.activity, loadListener.iotId);
        loadListener.activity.finish();
    }
}
