package com.aliyun.iotx.linkvisual.media.video.player;

// Stand-in for the LinkVisual media SDK (not served): device-recording player without an engine (see BasePlayer).

import android.content.Context;

import org.json.JSONObject;

public class VodPlayer extends BasePlayer {

    public VodPlayer(Context context) {
        super(context);
    }

    public void setDataSourceByIPCRecordTime(String iotId, int beginTimeInS, int endTimeInS, boolean encrypted, int recordType, long seekToPositionInMs) {
        setSource(iotId + "/" + beginTimeInS + "-" + endTimeInS);
    }

    /** No stream has been played, so there are no figures. */
    public JSONObject getStatisticsInfo() {
        return null;
    }
}
