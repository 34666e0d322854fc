package com.zennetra.picamera.utils;

import com.zennetra.picamera.App;

/**
 * Questions about other apps on the phone.
 */
public class PackageUtils {

    private PackageUtils() {
    }

    /**
     * Whether an app with this package name is installed.
     */
    public static boolean isAppInstalled(String packageName) {
        return com.sky.clientcommon.install.PackageUtils.getPackageInfo(App.getInstance(), packageName) != null;
    }
}
