package com.aliyun.iotx.linkvisual.media;

// Stand-in for the LinkVisual media SDK (not served): global media settings, kept in Java, and the handler thread players release on.

import android.os.Handler;
import android.os.HandlerThread;

public class LVMedia {
    private static LVMedia sInstance;
    private static int sLogLevel;
    private static String sDumpDir;
    private static int sNetworkType;
    private final Handler handler;

    private LVMedia() {
        HandlerThread thread = new HandlerThread("LVMedia");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static synchronized LVMedia getInstance() {
        if (sInstance == null) {
            sInstance = new LVMedia();
        }
        return sInstance;
    }

    public Handler getHandler() {
        return handler;
    }

    public static void native_set_log_level(int level) {
        sLogLevel = level;
    }

    public static void native_set_dump_dir(String dir) {
        sDumpDir = dir;
    }

    public static void native_set_network_type(int type) {
        sNetworkType = type;
    }
}
