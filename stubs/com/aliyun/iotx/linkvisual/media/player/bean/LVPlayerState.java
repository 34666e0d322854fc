package com.aliyun.iotx.linkvisual.media.player.bean;

// Stand-in for the LinkVisual media SDK (not served): state of a player.
public enum LVPlayerState {
    STATE_IDLE(1),
    STATE_BUFFERING(2),
    STATE_READY(3),
    STATE_ENDED(4);

    private final int value;

    LVPlayerState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** Unknown values read as idle. */
    public static LVPlayerState parseInt(int value) {
        for (LVPlayerState s : values()) {
            if (s.value == value) {
                return s;
            }
        }
        return STATE_IDLE;
    }
}
