/*
 * Receives the system's answer to one Wi-Fi network request from
 * SkyWifiManager.connectWithAndroid29 and moves each outcome onto the owning manager's handler as
 * a runnable, where it can touch the receiver, the timeout and the listener.
 */
package com.zennetra.picamera.onvif.utils;

import android.net.ConnectivityManager;
import android.net.Network;

import com.sky.clientcommon.Logger;

class WifiRequestCallback extends ConnectivityManager.NetworkCallback {
    /**
     * Captured per request, so a later connect call does not change whom this request reports to.
     */
    final SkyWifiManager.WifiConnectListener listener;
    final String ssid;
    final SkyWifiManager skyWifiManager;

    WifiRequestCallback(SkyWifiManager skyWifiManager, SkyWifiManager.WifiConnectListener listener, String ssid) {
        this.skyWifiManager = skyWifiManager;
        this.listener = listener;
        this.ssid = ssid;
    }

    @Override
    public void onAvailable(Network network) {
        Logger.info("SkyWifiManager", "onAvailable:" + network);
        // Success handling also stops the receiver and the timeout, so it runs on the handler
        // thread like the rest of SkyWifiManager.
        skyWifiManager.handler.post(new OnAvailableRunnable(this));
    }

    @Override
    public void onUnavailable() {
        Logger.error("SkyWifiManager", "onUnavailable:");
        skyWifiManager.handler.post(new OnUnavailableRunnable(this));

    }
}
