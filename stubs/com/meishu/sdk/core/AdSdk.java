package com.meishu.sdk.core;

// Stand-in for the Meishu ad SDK (not served): keeps the settings; no ads are served in this build.

import android.content.Context;

public class AdSdk {
    private static MSAdConfig sConfig;

    public static void init(Context context, MSAdConfig config) {
        sConfig = config;
    }
}
