package com.sky.clientcommon;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import okhttp3.HttpUrl;

/**
 * Checks made before a request goes out.
 */
public class NetworkUtils2 {

    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /** True for a well-formed http or https URL. */
    public static boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url) && HttpUrl.parse(url) != null;
    }
}
