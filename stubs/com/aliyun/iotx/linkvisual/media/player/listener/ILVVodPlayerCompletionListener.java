package com.aliyun.iotx.linkvisual.media.player.listener;

// Stand-in for the LinkVisual media SDK (not served): told when a recording has played to its end.
public interface ILVVodPlayerCompletionListener {
    void onCompletion();
}
