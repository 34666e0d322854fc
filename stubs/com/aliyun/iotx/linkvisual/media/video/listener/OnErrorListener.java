package com.aliyun.iotx.linkvisual.media.video.listener;

// Stand-in for the LinkVisual media SDK (not served).

import com.aliyun.iotx.linkvisual.media.video.PlayerException;

public interface OnErrorListener {
    void onError(PlayerException e);
}
