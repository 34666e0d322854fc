package com.aliyun.iotx.linkvisual.media.video.beans;

// Stand-in for the LinkVisual media SDK (not served): figures of the stream being played.
public class PlayInfo {
    /** Bits per second; negative when unknown. */
    public int bitRate = -1;
}
