package com.aliyun.iotx.linkvisual.media.player.bean;

// Stand-in for the LinkVisual media SDK (not served): kind of recorded-video player.
public enum LVVodPlayerType {
    LV_VOD_PLAYER_TYPE_UNKNOWN(-1),
    LV_VOD_PLAYER_TYPE_HLS(0),
    LV_VOD_PLAYER_TYPE_RTMP(1);

    private final int value;

    LVVodPlayerType(int value) {
        this.value = value;
    }

    public static LVVodPlayerType parseInt(int value) {
        for (LVVodPlayerType t : values()) {
            if (t.value == value) {
                return t;
            }
        }
        return LV_VOD_PLAYER_TYPE_UNKNOWN;
    }
}
