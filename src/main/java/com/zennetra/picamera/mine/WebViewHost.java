package com.zennetra.picamera.mine;

import android.webkit.WebView;

import com.zennetra.picamera.bean.CameraInfo;

public interface WebViewHost {
    WebView getWebView();
    CameraInfo getDevice();
}
