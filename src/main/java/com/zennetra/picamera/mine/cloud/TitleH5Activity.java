/*
 * Shows a web page in a WebView under an optional native title bar and exposes a small JS bridge
 * named "android". The start method puts the URL and the title flag into the Intent. initUI
 * creates the WebView and applies its settings, and getData, which needs that WebView, registers
 * the bridge and clients and loads the URL. At each page start the client records whether the page
 * has the same scheme, host and port as the coupon page, and the bridge hands out the login token
 * only while that flag is set.
 */
package com.zennetra.picamera.mine.cloud;

import com.zennetra.picamera.ServerSetting;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.account.LoginUser;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.mine.cloud.model.UserInfo2;
import com.zennetra.picamera.skyhttp.SessionManager;
import com.zennetra.picamera.view.FixedWebView;

public class TitleH5Activity extends BaseActivity {
    public static final String RECEIVE_COUPON_URL = ServerSetting.url("https://webapp.iotvendor.example/webapp/#/receivecoupon");
    private static final String TAG = TitleH5Activity.class.getSimpleName();
    private static final String EXTRA_URL = "extra_url";
    private static final String EXTRA_HAS_NATIVE_TITLE = "extra_has_native_title";

    private ViewGroup cloudServiceLayout;
    private WebView webView;

    private TitleJsBridge jsBridge;

    /**
     * Written on the UI thread in onPageStarted and read by the bridge methods, which WebView
     * calls on a background thread, hence volatile.
     */
    private volatile boolean trustedPage;

    /**
     * Matches by origin only: scheme and host ignoring case, and the exact port, so any path on
     * the coupon page's origin counts. For example, two URLs with no explicit port both give -1
     * and match, while adding an explicit port on one side breaks the match; a null URL is never
     * trusted.
     */
    private static boolean isTrustedUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        Uri trusted = Uri.parse(RECEIVE_COUPON_URL);
        return trusted.getScheme() != null && trusted.getScheme().equalsIgnoreCase(uri.getScheme())
                && trusted.getHost() != null && trusted.getHost().equalsIgnoreCase(uri.getHost())
                && trusted.getPort() == uri.getPort();
    }

    public static void start(Context context, String url, boolean hasNativeTitle) {
        Intent intent = new Intent(context, TitleH5Activity.class);
        // NEW_TASK lets callers pass a context that isn't an activity; SINGLE_TOP reuses an
        // instance already on top instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_HAS_NATIVE_TITLE, hasNativeTitle);
        context.startActivity(intent);
    }

    private void configureWebSettings() {
        WebSettings webSettings = webView.getSettings();
        //启用JavaScript
        webSettings.setJavaScriptEnabled(true);
        //将图片调整到适合WebView的大小
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 缩放控制
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        // 页面排版
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //禁用GEO地址定位功能
        webSettings.setGeolocationEnabled(false);
        webSettings.setAllowFileAccess(true);
    }

    private void releaseWebView() {
        if (webView != null) {
            // Clears the page and history, detaches the view, turns off JavaScript and destroys
            // it, then nulls the field so that repeat calls do nothing.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.getSettings().setJavaScriptEnabled(false);
            webView.destroy();
            webView = null;
        }
    }

    @Override
    protected void getData() {
        super.getData();
        // Requires webView from initUI; the bridge is added before loadUrl so the first page can
        // call it.
        jsBridge = new TitleJsBridge();
        webView.addJavascriptInterface(jsBridge, "android");
        webView.setWebViewClient(new TitleWebViewClient());
        webView.setWebChromeClient(new TitleChromeClient());
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    protected void initUI() {
        cloudServiceLayout = findViewById(R.id.ll_title_h5_layout);
        webView = new FixedWebView(getApplicationContext());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        cloudServiceLayout.addView(webView);

        // The title is hidden only when the caller passed false; a missing extra keeps it visible.
        if (!getIntent().getBooleanExtra(EXTRA_HAS_NATIVE_TITLE, true)) {
            View title = findViewById(R.id.view_title);
            title.setVisibility(View.GONE);
        }

        configureWebSettings();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_h5);
        getData();
    }

    @Override
    protected void onDestroy() {
        Logger.debug(TAG, "onDestroy");
        //回收WebView资源
        releaseWebView();
        super.onDestroy();
    }

    private static class TitleChromeClient extends WebChromeClient {

    }

    private class TitleWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Set before each page starts, so the trust decision follows the latest navigation,
            // not the URL first loaded.
            trustedPage = isTrustedUrl(url);
            super.onPageStarted(view, url, favicon);
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            Logger.debug(TAG, "shouldInterceptRequest: url:" + url);
            return super.shouldInterceptRequest(view, url);
        }
    }

    private class TitleJsBridge {
        @JavascriptInterface
        public void closePage() {
            TitleH5Activity.this.finish();
        }

        @JavascriptInterface
        public String getNewToken() {
            Logger.debug(TAG, "refreshToken: thread:" + Thread.currentThread().getName());
            SessionManager manager = SessionManager.getInstance();
            // Returns an empty string unless the page is trusted, the session is logged in and a
            // login user exists.
            if (trustedPage && manager.isLogin()) {
                LoginUser loginUser = manager.getLoginUser();
                if (loginUser != null) {
                    return loginUser.getToken();
                }
            }
            return "";
        }

        @JavascriptInterface
        public String getUserInfo() {
            // The fixed tenant id is always included, the token is added only for a trusted page,
            // and Gson turns the object into JSON.
            UserInfo2 userInfo = new UserInfo2();
            userInfo.setTenantId("YOUR_TENANT_ID");
            LoginUser mUser = SessionManager.getInstance().getLoginUser();
            if (mUser != null && trustedPage) {
                userInfo.setToken(mUser.getToken());
            }
            return new Gson().toJson(userInfo);
        }

        @JavascriptInterface
        public void gotoHomePage() {
            Logger.info(TAG, "go to home page");
            // finish only marks the activity to close, so the home launch that follows still runs.
            TitleH5Activity.this.finish();
            HomeActivity.launchWithCamera(TitleH5Activity.this, true);
        }
    }
}
