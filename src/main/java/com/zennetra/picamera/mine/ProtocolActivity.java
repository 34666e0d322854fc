/*
 * Shows a web page, usually the privacy policy or the service terms, in a WebView built at
 * runtime. start puts the URL into the intent; initUI creates the WebView, applies its settings,
 * exposes a script bridge and loads the URL. The screen gets a title when the URL matches one of
 * the two policy addresses. onDestroy tears the WebView down before the activity is destroyed.
 */
package com.zennetra.picamera.mine;

import com.zennetra.picamera.ServerSetting;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.PicameraUtils;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.FixedWebView;

public class ProtocolActivity extends BaseActivity {
    private static final String EXTRA_URL = "extra_url";

    /**
     * These are not final, so the static block below can replace them. Initializers run before the
     * block, so debug builds end up with the alternate policy types, while RENEW_URL is the same
     * in both modes.
     */
    public static String privacyPolicyUrl = ServerSetting.url("https://ott.policy-host.example/privacypolicy/api/getLastPolicy?policyType=cloud_app_private");
    public static String serviceTermsUrl = ServerSetting.url("https://ott.policy-host.example/privacypolicy/api/getLastPolicy?policyType=cloud_app_service");
    public static final String RENEW_URL = ServerSetting.url("https://webapp.vendor-host.example/webapp/#/renewAgreement");
    private WebView webView;
    private String tag = ProtocolActivity.class.getSimpleName();

    static {
        if (PicameraUtils.isDebugMode()) {
            privacyPolicyUrl = ServerSetting.url("https://ott.policy-host.example/privacypolicy/api/getLastPolicy?policyType=gd_cloud_app_private");
            serviceTermsUrl = ServerSetting.url("https://ott.policy-host.example/privacypolicy/api/getLastPolicy?policyType=gd_cloud_app_service");
        }
    }

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, ProtocolActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // NEW_TASK lets callers pass any Context, such as an application context. SINGLE_TOP
        // reuses an instance already at the top instead of creating another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    private void configureWebSettings() {
        WebSettings settings = webView.getSettings();
        // 设置与Js交互的权限
        settings.setJavaScriptEnabled(true);
        // Wide viewport with overview mode fits the page to the screen width. Zoom is allowed by
        // gesture, but no on-screen zoom buttons are drawn.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // No cache is used, so each load fetches the current page text; geolocation stays off.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setGeolocationEnabled(false);
    }

    private void releaseWebView() {
        if (webView != null) {
            // Loading empty content and clearing history first stops the page. The view must be
            // removed from its parent before destroy, and webView is nulled so a second call does
            // nothing.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.getSettings().setJavaScriptEnabled(false);
            webView.destroy();
            webView = null;
        }
    }

    @Override
    protected void initUI() {
        // Built with the application context and added to the layout in code, so releaseWebView
        // can detach and destroy it.
        webView = new FixedWebView(getApplicationContext());
        webView.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        ((ViewGroup) findViewById(R.id.layout_mine_protocol)).addView(webView);

        configureWebSettings();

        // Page script can call android.closePage() to finish this activity.
        webView.addJavascriptInterface(new JsBridge(), "android");

        String url = getIntent().getStringExtra(EXTRA_URL);
        Logger.debug(tag, "url:" + url);
        //设置UI
        CommonTitleView titleView = findViewById(R.id.view_title);
        // Any other URL keeps the title from the layout.
        if (TextUtils.equals(url, privacyPolicyUrl)) {
            titleView.setTitle(getString(R.string.privacy_agreement));
        } else if (TextUtils.equals(url, serviceTermsUrl)) {
            titleView.setTitle(getString(R.string.service_terms));
        }
        webView.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
    }

    @Override
    protected void onDestroy() {
        Logger.debug(tag, "onDestroy");
        // Released before super.onDestroy, while the layout still holds the view.
        releaseWebView();
        super.onDestroy();
    }

    private class JsBridge {

        /**
         * Only methods with this annotation are visible to page script on API 17 and later.
         */
        @JavascriptInterface
        public void closePage() {
            ProtocolActivity.this.finish();
        }
    }
}
