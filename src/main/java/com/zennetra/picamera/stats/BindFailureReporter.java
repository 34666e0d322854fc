package com.zennetra.picamera.stats;

import android.content.Context;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.analytics.AnalyticsEvents;

/**
 * Records a failed device binding: in the log and as an analytics event with its code.
 */
public class BindFailureReporter {
    private static final String TAG = "BindFailureReporter";

    private BindFailureReporter() {
    }

    public static void report(Context context, int errorCode, String msg) {
        Logger.w(TAG, "bind failed, code:" + errorCode + ", msg:" + msg);
        AnalyticsEvents.trackAddDeviceBindFailed(context, errorCode, msg);
    }
}
