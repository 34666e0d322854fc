package com.aliyun.alink.linksdk.tools;

// Stand-in for the IoT link SDK tools (not served): log lines go to android.util.Log; the level is kept for the media player.

import android.util.Log;

public class ALog {
    private static byte sLevel;

    public static void setLevel(byte level) {
        sLevel = level;
    }

    public static byte getLevel() {
        return sLevel;
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
