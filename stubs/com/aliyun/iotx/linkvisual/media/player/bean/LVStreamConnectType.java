package com.aliyun.iotx.linkvisual.media.player.bean;

// Stand-in for the LinkVisual media SDK (not served): how a live stream is connected.
public enum LVStreamConnectType {
    LV_STREAM_CONNECT_TYPE_UNKNOWN(-1),
    LV_STREAM_CONNECT_TYPE_P2P(0),
    LV_STREAM_CONNECT_TYPE_RELAY(1);

    private final int value;

    LVStreamConnectType(int value) {
        this.value = value;
    }

    public static LVStreamConnectType parseInt(int value) {
        for (LVStreamConnectType t : values()) {
            if (t.value == value) {
                return t;
            }
        }
        return LV_STREAM_CONNECT_TYPE_UNKNOWN;
    }
}
