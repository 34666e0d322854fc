package com.aliyun.iotx.linkvisual.media.player.bean;

// Stand-in for the LinkVisual media SDK (not served): what a stopped player leaves on screen.
public enum LVPlayerStoppedDrawingMode {
    LV_ALWAYS_BLACK(0),
    LV_ALWAYS_KEEP_LAST_FRAME(1);

    private final int value;

    LVPlayerStoppedDrawingMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
