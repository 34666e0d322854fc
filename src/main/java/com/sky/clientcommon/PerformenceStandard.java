package com.sky.clientcommon;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Sorts devices by memory, so caches can be sized to the device.
 */
public class PerformenceStandard {
    private static final long MB = 1024L * 1024L;

    /**
     * 0: low-RAM device or under 1 GB, 1: under 2 GB, 2: under 4 GB, 3: 4 GB or more.
     */
    public static int getMemoryLevel(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return 0;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        long total = info.totalMem;
        if (am.isLowRamDevice() || total < 1024 * MB) {
            return 0;
        } else if (total < 2048 * MB) {
            return 1;
        } else if (total < 4096 * MB) {
            return 2;
        }
        return 3;
    }
}
