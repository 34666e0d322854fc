package com.aliyun.iotx.linkvisual.media.video.player;

// Stand-in for the LinkVisual media SDK (not served): player of a camera's SD-card recordings by time (see BasePlayer).

import android.content.Context;

import org.json.JSONObject;

public class VodPlayer extends BasePlayer {

    public VodPlayer(Context context) {
        super(context);
    }

    public void setDataSourceByIPCRecordTime(String iotId, int beginTimeInS, int endTimeInS, boolean encrypted, int recordType, long seekToPositionInMs) {
        setSource("record", iotId, null, beginTimeInS * 1000L + seekToPositionInMs, endTimeInS * 1000L, seekToPositionInMs);
    }

    /** Figures of the stream being played, or null before one plays. */
    public JSONObject getStatisticsInfo() {
        if (stream == null) {
            return null;
        }
        try {
            return new JSONObject().put("width", stream[0]).put("height", stream[1]).put("speed", speed);
        } catch (org.json.JSONException e) {
            return null;
        }
    }
}
