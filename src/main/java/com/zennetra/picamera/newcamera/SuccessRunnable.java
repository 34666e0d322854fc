/*
 * Posted after a successful reload and time zone update. It opens the naming screen for the new
 * device's iotId and finishes the scanner activity.
 */
package com.zennetra.picamera.newcamera;

import com.zennetra.picamera.newcamera.common.NamedDeviceActivity;

class SuccessRunnable implements Runnable {
    final LoadListener loadListener;
    SuccessRunnable(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public void run() {
        NamedDeviceActivity.launch(loadListener.activity, loadListener.iotId);
        loadListener.activity.finish();
    }
}
