/*
 * Pairs each intercom talk mode with an integer code and looks up a mode from its code.
 */
package com.aliyun.iotx.linkvisual.media.liveintercom.bean;

/**
 * 对讲模式
 */
public enum LVLiveIntercomMode {
    SingleTalk(0),
    DoubleTalk(1),
    DoubleTalkWithLive(2);

    private int value;

    LVLiveIntercomMode(int value) {
        this.value = value;
    }

    public static LVLiveIntercomMode parseInt(int mode) {
        for (LVLiveIntercomMode m : values()) {
            if (m.value == mode) {
                return m;
            }
        }
        // Codes other than 0, 1 or 2 yield null instead of an exception.
        return null;
    }

    public int getValue() {
        return value;
    }
}
