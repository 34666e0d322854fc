package com.zennetra.picamera.camera;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;

/**
 * Error and recovery events; the helper marks itself not ready before forwarding either error
 * kind.
 */
public interface PlayerCallback {

    int CODE = -825242872;

    /**
     * onError4, onError and onFatalError name the same event (the player stopped on an error); an
     * implementation writes one of them.
     */
    default void onError4(PlayerException e) {
        onError(e);
    }

    default void onError(PlayerException e) {
        onFatalError(e);
    }

    default void onFatalError(PlayerException e) {
        onError4(e);
    }

    /**
     * onTimedError, onRetryError and onError(e, time) name the same event; an implementation writes one of them.
     */
    default void onTimedError(PlayerException e, long triggerTime) {
        onRetryError(e, triggerTime);
    }

    default void onRetryError(PlayerException e, long triggerTime) {
        onError(e, triggerTime);
    }

    default void onError(PlayerException e, long triggerTime) {
        onTimedError(e, triggerTime);
    }

    void onRecovered();

}
