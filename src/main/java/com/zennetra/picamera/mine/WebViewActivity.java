/*
 * Shows a web page inside the app and lets that page call native code through two JavaScript
 * bridges. The URL arrives as an intent extra; getData looks up the camera device, installs the
 * bridges and page clients, then loads the page. While a page loads, a loading view covers the
 * WebView, which stays hidden until the first page finishes or an error arrives. Links to another
 * site are handed to an external app, and Back walks the page history first. Payment results
 * delivered by a later intent are passed to the bridge's payment handler, and the WebView is torn
 * down in onDestroy.
 */
package com.zennetra.picamera.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.mine.cloud.jsbridge.BackActionBridge;
import com.zennetra.picamera.mine.cloud.jsbridge.JsBridge;
import com.zennetra.picamera.view.LoadingView;

public class WebViewActivity extends BaseActivity implements WebViewHost {
    private static final String LOG_TAG = WebViewActivity.class.getSimpleName();

    // intent extra params ///////////////////////////////////
    private static final String EXTRA_WXPAY_RESULT_CODE = "extra_wxpay_result_code";
    /**
     * Both payment-result keys are read only in onNewIntent, so whatever sends that intent must
     * use these exact strings.
     */
    private static final String EXTRA_WXPAY_RESULT_MSG = "extra_wxpay_result_msg";
    /**
     * Written by launch and read by getData; it also fixes the site that shouldOverrideUrlLoading
     * treats as its own.
     */
    private static final String EXTRA_ASSIGN_URL = "extra_assign_url";
    //////////////////////////////////////////////////////////

    public WebView webView;
    /**
     * Shown on each page start and hidden when a page finishes.
     */
    private LoadingView loadingView;

    /**
     * Created in setupJsBridges, so onNewIntent relies on getData having already run.
     */
    private JsBridge androidBridge;
    private String iotId; ///< iotId
    private String assignUrl; ///< url
    /**
     * Looked up once in getData from iotId and handed out through getDevice.
     */
    public CameraInfo device;

    /**
     * Puts only the URL extra on the intent, so an activity started this way reads a null iotId.
     */
    public static void launch(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_ASSIGN_URL, url);
        context.startActivity(intent);
    }

    /**
     * The payment handler is initialised and the interfaces are registered before getData calls
     * loadUrl, so the first page already sees them.
     */
    private void setupJsBridges() {
        androidBridge = new JsBridge(this, this);

        androidBridge.getPaymentHandler().init();

        // Page script reaches these objects as window.android and window.jsObj; renaming either
        // breaks the page's calls.
        webView.addJavascriptInterface(androidBridge, "android");
        webView.addJavascriptInterface(new BackActionBridge(this), "jsObj");

        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new ChromeClient());
    }

    /**
     * Wide viewport with overview mode fits the page to the screen width; zoom stays supported but
     * no on-screen zoom buttons appear.
     */
    private void configureWebSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Every load goes to the network instead of the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setGeolocationEnabled(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
    }

    /**
     * The null check and the final null assignment let a second call do nothing.
     */
    private void releaseWebView() {
        if (webView != null) {
            // Loads a blank page and clears history so the old page stops before the view is
            // destroyed.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            // The WebView is detached from its parent before destroy, as WebView requires.
            webView.getSettings().setJavaScriptEnabled(false);
            webView.destroy();
            webView = null;
        }
    }

    // implements WebViewHost ///////////////////////////
    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public CameraInfo getDevice() {
        return device;
    }
    ////////////////////////////////////////////////////

    @Override
    protected void initUI() {
        // Loader visible and WebView GONE at start; onPageFinished swaps them.
        loadingView = (LoadingView) findViewById(R.id.view_loading);
        loadingView.setVisibility(View.VISIBLE);

        webView = findViewById(R.id.webview);
        webView.setVisibility(View.GONE);
        // Colour 0 is fully transparent, so the layout behind shows until the page paints.
        webView.setBackgroundColor(0);
        configureWebSettings(); ///< for android
    }

    @Override
    protected void getData() {
        super.getData();

        // launch never sets this key, so it is non-null only when another caller supplies it.
        iotId = getIntent().getStringExtra("extra_iot_id");
        assignUrl = getIntent().getStringExtra(EXTRA_ASSIGN_URL);

        device = App.getInstance().getDeviceStore().getDevice(iotId);

        // Bridges and clients must be in place before loadUrl; webView must already be set by
        // initUI.
        setupJsBridges(); ///< for JS
        webView.loadUrl(assignUrl);
    }

    @Override
    public void onBackPressed() {
        // Closes the activity only once the WebView has no earlier page.
        if (webView.canGoBack()) { ///< 自己内部处理
            webView.goBack();

        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(LOG_TAG, "onCreate");

        setContentView(R.layout.activity_web_view);
        // getData touches webView, so the layout must be set first.
        getData();
    }

    @Override
    protected void onDestroy() {
        Logger.debug(LOG_TAG, "onDestroy");

        // Released before super.onDestroy while the activity's views still exist.
        releaseWebView();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.warn(LOG_TAG, "onNewIntent");
        super.onNewIntent(intent);

        String resultCode = intent.getStringExtra(EXTRA_WXPAY_RESULT_CODE);
        String resultMsg = intent.getStringExtra(EXTRA_WXPAY_RESULT_MSG);
        // Either extra may be null if the intent lacks it; both are passed on as they are.
        androidBridge.getPaymentHandler().handleResult("wxpay", resultCode, resultMsg);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private class PageClient extends WebViewClient {
        // A page of another site than the one opened leaves for the browser: it never reaches the bridges.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Matching scheme and authority, compared case-insensitively, return false so the
            // WebView loads the page itself; otherwise true cancels the load even when no app can
            // open it.
            return WebViewHost.openOtherSite(WebViewActivity.this, assignUrl, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.info(LOG_TAG, "onPageFinished: url:"+url);

            // INVISIBLE keeps the loader's layout space, unlike GONE.
            loadingView.setVisibility(View.INVISIBLE);
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Logger.info(LOG_TAG, "onReceivedError: "+error.toString());

            // Reveals the WebView so error content shows even though the page may never finish.
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            Logger.info(LOG_TAG, "onReceivedHttpError: "+errorResponse.toString());

            view.setVisibility(View.VISIBLE);
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

            Logger.debug(LOG_TAG, "shouldInterceptRequest: url:"+url);
            // Only logs; the default response lets the WebView fetch the resource normally.
            return super.shouldInterceptRequest(view, url);
        }
    }

    /**
     * Adds nothing, so the page gets WebChromeClient's default behaviour.
     */
    private class ChromeClient extends WebChromeClient {
    }
}
