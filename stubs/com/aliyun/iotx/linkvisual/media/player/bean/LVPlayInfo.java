package com.aliyun.iotx.linkvisual.media.player.bean;

// Stand-in for the LinkVisual media SDK (not served): figures of the stream being played.
public class LVPlayInfo {
    /** Bits per second; negative when unknown. */
    public int bitRate = -1;
}
