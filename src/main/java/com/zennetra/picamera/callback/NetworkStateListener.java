/*
 * Network change callbacks using type codes none 0, mobile 1 and wifi 2, plus a separate call when
 * there is no connectivity.
 */
package com.zennetra.picamera.callback;

public interface NetworkStateListener {
    int NETWORK_NONE = 0;
    int NETWORK_MOBILE = 1;
    int NETWORK_WIFI = 2;

    void onNetworkStateChange(int network, boolean available);

    void onNoConnectivity();
}
