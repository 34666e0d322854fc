package com.zennetra.picamera.camera;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;

/**
 * Error and recovery events; the helper marks itself not ready before forwarding either error
 * kind.
 */
public interface PlayerCallback {

    int CODE = -825242872;

    void onError4(PlayerException e);

    void onTimedError(PlayerException e, long triggerTime);

    void onRecovered();

}
