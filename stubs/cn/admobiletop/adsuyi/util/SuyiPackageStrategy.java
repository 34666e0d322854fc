package cn.admobiletop.adsuyi.util;

// Stand-in for the ADSuyi ad SDK (not served): the package name to report; the app's own.

import android.content.Context;

public class SuyiPackageStrategy {

    public static String getSuyiPackageName(Context context) {
        // Read from ApplicationInfo: the caller's getPackageName() may itself call here.
        return context.getApplicationInfo().packageName;
    }
}
