/*
 * Reads the store's system properties once, when the class is loaded, into static fields, and
 * exposes them through getters. Missing properties fall back to the defaults given in each read.
 * Only the preview value can change later, through setPreview, and StoreHttp reads it each time it
 * builds headers.
 */
package com.mirezo.store;

import android.text.TextUtils;

import com.sky.clientcommon.CommonUtils;

public class StoreSettings {
    private final static String TAG = StoreSettings.class.getSimpleName();

    /**
     * Empty string when the property is not set.
     */
    private final static String RO_DATA_HOST = CommonUtils.getSystemProperty("ro.stb.app.store.url", "");
    private final static String RO_IMAGE_HOST = CommonUtils.getSystemProperty("ro.stb.img.store.url", "");
    private final static String RO_APK_DOWNLOAD_HOST = CommonUtils.getSystemProperty("ro.stb.apk.store.url", "");
    /**
     * True when the property is 0 or unset, since 0 is its default; any other number, e.g. 1,
     * turns it off.
     */
    private final static boolean usePropertyHost = 0 == CommonUtils.getSystemPropertyInt("skyworth.appstore.rawmodehttp", 0);
    /**
     * Only the exact text "true" turns this on; "TRUE" or "1" do not.
     */
    private final static boolean debugHttpJson = TextUtils.equals(CommonUtils.getSystemProperty("skyworth.appstore.debugjson", ""), "true");
    /**
     * On only when the property is exactly 1; the default 0 leaves it off.
     */
    private final static boolean logMode = 1 == CommonUtils.getSystemPropertyInt("skyworth.appstore.log", 0);
    /**
     * Not final: starts from the property and is replaced by setPreview.
     */
    private static String preview = CommonUtils.getSystemProperty("persist.sys.launcher.preview", "");

    public static String getPropertyDataHost() {
        return RO_DATA_HOST;
    }

    public static String getPropertyImageHost() {
        return RO_IMAGE_HOST;
    }

    public static String getPropertyApkHost() {
        return RO_APK_DOWNLOAD_HOST;
    }

    public static boolean isUsePropertyHost() {
        return usePropertyHost;
    }

    public static boolean isDebugHttpJson() {
        return debugHttpJson;
    }

    public static boolean isLogModeEnable() {
        return logMode;
    }

    public static String getPreview() {
        return preview;
    }

    /**
     * Changes only this process's copy; passing null or "" drops the preview header from lists
     * built afterwards.
     */
    public static void setPreview(String preview) {
        StoreSettings.preview = preview;
    }
}
