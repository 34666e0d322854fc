package com.aliyun.iotx.linkvisual.media.player.bean;

// Stand-in for the LinkVisual media SDK (not served): main or sub stream of a camera.
public enum LVStreamType {
    LV_STREAM_TYPE_MAJOR(0),
    LV_STREAM_TYPE_MINOR(1);

    private final int value;

    LVStreamType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
