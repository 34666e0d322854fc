package com.aliyun.iotx.linkvisual.media.video.listener;

// Stand-in for the LinkVisual media SDK (not served).
public interface OnPlayerStateChangedListener {
    void onPlayerStateChange(int state);
}
