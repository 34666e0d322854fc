package com.aliyun.iotx.linkvisual.media.player.bean;

// Stand-in for the LinkVisual media SDK (not served): result code of a player call.
public enum LVPlayerCode {
    LV_PLAYER_SUCCESS(0),
    LV_PLAYER_ERROR(-1);

    private final int value;

    LVPlayerCode(int value) {
        this.value = value;
    }

    /** Any code other than success is an error. */
    public static LVPlayerCode parseInt(int code) {
        return code == LV_PLAYER_SUCCESS.value ? LV_PLAYER_SUCCESS : LV_PLAYER_ERROR;
    }
}
