package com.aliyun.iotx.linkvisual.media.player.bean;

// Stand-in for the LinkVisual media SDK (not served): how video fills its view.
public enum LVVideoScalingMode {
    LV_VIDEO_SCALING_MODE_FIT(0),
    LV_VIDEO_SCALING_MODE_FILL(1);

    private final int value;

    LVVideoScalingMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
