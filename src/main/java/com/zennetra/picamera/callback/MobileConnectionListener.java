/*
 * Extends the mobile-channel connect listener with an isAvailable check.
 */
package com.zennetra.picamera.callback;

import com.aliyun.alink.linksdk.channel.mobile.api.IMobileConnectListener;

public interface MobileConnectionListener extends IMobileConnectListener {
    boolean isAvailable();
}
