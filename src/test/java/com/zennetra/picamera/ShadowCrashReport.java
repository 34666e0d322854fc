package com.zennetra.picamera;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The test host's crash reporter: reports stay on this machine (the real one uploads them). */
@Implements(CrashReport.class)
public class ShadowCrashReport {

    @Implementation
    protected static void initCrashReport(Context context, String appId, boolean isDebug) {
    }

    @Implementation
    protected static void postCatchedException(Throwable throwable) {
    }
}
