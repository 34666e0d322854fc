package com.aliyun.iotx.linkvisual.media.player.bean;

// Stand-in for the LinkVisual media SDK (not served): which decoder a player prefers.
public enum LVDecoderStrategy {
    LV_DECODER_STRATEGY_HARDWARE_FIRST(0),
    LV_DECODER_STRATEGY_FORCE_SOFT(1);

    private final int value;

    LVDecoderStrategy(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
