package com.zennetra.picamera.mine;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.bean.CameraInfo;

public interface WebViewHost {
    WebView getWebView();
    CameraInfo getDevice();

    /**
     * A page of another site than pageUrl's is opened in the browser, so it never reaches the
     * bridges; answers as shouldOverrideUrlLoading does.
     */
    static boolean openOtherSite(Context context, String pageUrl, String url) {
        Uri from = Uri.parse(pageUrl), to = Uri.parse(url);
        if ((from.getScheme() + "://" + from.getAuthority()).equalsIgnoreCase(to.getScheme() + "://" + to.getAuthority())) {
            return false;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, to));
        } catch (ActivityNotFoundException e) {
            Logger.info("WebViewHost", "no app opens: " + url);
        }
        return true;
    }
}
