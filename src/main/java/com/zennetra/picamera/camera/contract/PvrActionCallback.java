/*
 * Outcomes the open-PVR click actions hand back to the screen to carry out.
 */
package com.zennetra.picamera.camera.contract;

public interface PvrActionCallback {

    void onOpenPvr();

    void onPlayLive();

    void onShowStorageHint();

}
