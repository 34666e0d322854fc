/*
 * Single-method callback that is handed an AdEvent.
 */
package com.zennetra.picamera.ads;

public interface AdEventListener {
    void onAdEvent(AdEvent event);
}
