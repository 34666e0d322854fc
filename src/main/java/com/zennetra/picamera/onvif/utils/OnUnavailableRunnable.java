/*
 * Runs on SkyWifiManager's handler when a network request ends without a network, and reports an
 * add-config error to the callback's listener.
 */
package com.zennetra.picamera.onvif.utils;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;

class OnUnavailableRunnable implements Runnable {
    final WifiRequestCallback callback;

    OnUnavailableRunnable(WifiRequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        OnvifError error = new OnvifError(OnvifError.CODE_ADD_CONFIG_ERROR,
                App.getInstance().getString(R.string.add_wifi_config_error));
        // Uses the ssid captured in the callback when the request was made.
        callback.listener.onConnectFailed(callback.ssid, error);
    }
}
