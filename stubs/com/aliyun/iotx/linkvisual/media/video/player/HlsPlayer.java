package com.aliyun.iotx.linkvisual.media.video.player;

// Stand-in for the LinkVisual media SDK (not served): cloud-recording player without an engine (see BasePlayer).

import android.content.Context;

public class HlsPlayer extends BasePlayer {

    public HlsPlayer(Context context) {
        super(context);
    }

    public void setDataSourceByIPCRecordFileName(String iotId, String fileName) {
        setDataSourceByIPCRecordFileName(iotId, fileName, 0);
    }

    public void setDataSourceByIPCRecordFileName(String iotId, String fileName, long seekToPositionInMs) {
        setSource(iotId + "/" + fileName);
    }

    public void setPlaybackSpeed(float speed) {
    }
}
