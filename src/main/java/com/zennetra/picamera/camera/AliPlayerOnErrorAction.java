/*
 * Callbacks the error helper uses to ask its owner to restart or stop playback.
 */
package com.zennetra.picamera.camera;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;

public interface AliPlayerOnErrorAction {
    void tryRestartPlayer(PlayerException exception, long delayMillis);

    void onFatalError(PlayerException exception);
}
