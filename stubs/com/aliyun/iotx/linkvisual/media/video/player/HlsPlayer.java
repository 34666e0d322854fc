package com.aliyun.iotx.linkvisual.media.video.player;

// Stand-in for the LinkVisual media SDK (not served): player of a recording file by name (see BasePlayer).

import android.content.Context;

public class HlsPlayer extends BasePlayer {

    public HlsPlayer(Context context) {
        super(context);
    }

    public void setDataSourceByIPCRecordFileName(String iotId, String fileName) {
        setDataSourceByIPCRecordFileName(iotId, fileName, 0);
    }

    public void setDataSourceByIPCRecordFileName(String iotId, String fileName, long seekToPositionInMs) {
        setSource("file", iotId, fileName, 0, 0, seekToPositionInMs);
    }

    public void setPlaybackSpeed(float speed) {
        seekTo(getCurrentPosition());
        this.speed = speed;
    }
}
