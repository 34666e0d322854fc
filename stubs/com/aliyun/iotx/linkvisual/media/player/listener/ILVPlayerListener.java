package com.aliyun.iotx.linkvisual.media.player.listener;

// Stand-in for the LinkVisual media SDK (not served): events of a player.

import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerError;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;

public interface ILVPlayerListener {
    void onError(LVPlayerError error);

    void onPlayerStateChange(LVPlayerState state);

    void onRenderedFirstFrame(int costTimeInMs);

    void onSeiInfoUpdate(byte[] data, int size, long timePositionInMs);

    void onVideoJitterBufferEmpty();

    void onVideoSizeChanged(int width, int height);
}
