/*
 * Runs on SkyWifiManager's handler once a requested Wi-Fi network becomes available, stopping the
 * state receiver and the pending timeout before reporting success to the callback's listener, if
 * one was given.
 */
package com.zennetra.picamera.onvif.utils;

import com.sky.clientcommon.Logger;

class OnAvailableRunnable implements Runnable {
    final WifiRequestCallback callback;

    OnAvailableRunnable(WifiRequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Logger.info("SkyWifiManager", String.format("onAvailable connect %s success", callback.skyWifiManager.connectingSsid));
        callback.skyWifiManager.unregisterReceiver();
        // Removing the timeout message keeps the handler from also reporting onConnectTimeout for
        // this attempt.
        callback.skyWifiManager.handler.removeMessages(SkyWifiManager.MSG_CONNECT_TIMEOUT);
        if (callback.listener != null) {
            // The reported SSID is the manager's current connectingSsid, not the ssid stored in
            // the callback.
            callback.listener.onConnectSuccess(callback.skyWifiManager.connectingSsid);
        }
    }
}
