package com.zennetra.picamera.statistics;

import android.content.Context;

import com.zennetra.picamera.analytics.ActivityStateReporter;
import com.zennetra.picamera.utils.PicameraUtils;

/**
 * Reports the user actions of the cloud video playback screen.
 */
public class CloudVideoStatistics {

    private CloudVideoStatistics() {
    }

    /** The time ruler was zoomed to another level. */
    public static void reportTimeRulerZoom(Context context) {
        if (PicameraUtils.isTestMode()) return;
        ActivityStateReporter.reportEvent(context, "cloud_video_time_ruler_zoom");
    }
}
