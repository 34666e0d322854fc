package com.aliyun.iotx.linkvisual.media.player.bean;

// Stand-in for the LinkVisual media SDK (not served): which decoder a player uses.
public enum LVDecoderType {
    LV_DECODER_TYPE_UNKNOWN(-1),
    LV_DECODER_TYPE_HARDWARE(0),
    LV_DECODER_TYPE_SOFTWARE(1);

    private final int value;

    LVDecoderType(int value) {
        this.value = value;
    }

    public static LVDecoderType parseInt(int value) {
        for (LVDecoderType t : values()) {
            if (t.value == value) {
                return t;
            }
        }
        return LV_DECODER_TYPE_UNKNOWN;
    }
}
