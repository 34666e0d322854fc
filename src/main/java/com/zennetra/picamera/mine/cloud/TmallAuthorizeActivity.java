/*
 * Lets the user grant account authorization through an OAuth authorize page in an embedded
 * WebView, then hands the returned code to the backend. getData loads the authorize URL with
 * response_type=code. AuthWebViewClient checks each navigation, and when a URL on the redirect
 * scheme and host carries a code query parameter it stops that load and calls submitAuthCode. The
 * backend reply either closes the screen with a success toast or shows a failure dialog whose
 * button also closes it. The webView field is created and configured in initUI, used by getData
 * and torn down in onDestroy.
 */
package com.zennetra.picamera.mine.cloud;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.ServerSetting;
import com.zennetra.picamera.dialog.SingleButtonDialog;
import com.zennetra.picamera.iot.ApiRequest;
import com.zennetra.picamera.iot.IoTRequestHelper;
import com.zennetra.picamera.iot.IoTResponse2;
import com.zennetra.picamera.iot.ResponseCallback;
import com.zennetra.picamera.request.tmall.AuthorizeRequest;
import com.zennetra.picamera.response.tmall.AuthorizeResponse;
import com.zennetra.picamera.view.FixedWebView;
import com.zennetra.picamera.view.ToastUtils;

public class TmallAuthorizeActivity extends BaseActivity {
    private static final String TAG = TmallAuthorizeActivity.class.getSimpleName();
    /**
     * Only the scheme and host of this value are compared when spotting the redirect; the whole
     * value is also sent as redirect_uri in the authorize URL.
     */
    private static final String REDIRECT_URI = "https://app.vendor.example";

    private ViewGroup container;
    private WebView webView;

    /**
     * NEW_TASK lets callers pass a non-activity context such as the application context, and
     * SINGLE_TOP keeps a second start from stacking another copy when this screen is already on
     * top.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, TmallAuthorizeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * authCode holds the last parsed code: parseAuthCode writes it and shouldOverrideUrlLoading
     * reads it straight afterwards in the same call.
     */
    private class AuthWebViewClient extends WebViewClient {
        private String authCode;

        @Override
        public void onPageFinished(WebView webView, String url) {
            // Copies the loaded page's title into the activity title after each page finishes.
            TmallAuthorizeActivity.this.setTitle(webView.getTitle());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true for the redirect keeps the WebView from opening the redirect address
            // itself, so the code is handled only in native code.
            if (parseAuthCode(url)) {
                Logger.i(TAG, "shouldOverrideUrlLoading: authCode received");
                submitAuthCode(authCode);
                return true;
            }
            view.loadUrl(url);
            return false;
        }

        /**
         * Example: a URL on the redirect scheme and host ending in ?code=abc sets authCode to abc
         * and returns true. The same host without code, another host, or an empty URL returns
         * false and leaves authCode unchanged. Path and port are not compared.
         */
        private boolean parseAuthCode(String url) {
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            Uri uri = Uri.parse(url);
            Uri redirect = Uri.parse(REDIRECT_URI);
            if (!TextUtils.equals(uri.getScheme(), redirect.getScheme())
                    || !TextUtils.equals(uri.getHost(), redirect.getHost())) {
                return false;
            }
            String code = uri.getQueryParameter("code");
            if (!TextUtils.isEmpty(code)) {
                authCode = code;
                return true;
            }
            return false;
        }
    }

    /**
     * Each call builds a new helper and request, so a code that arrives twice is sent twice.
     */
    private void submitAuthCode(String authCode) {
        IoTRequestHelper<AuthorizeRequest> helper = new IoTRequestHelper<>();
        AuthorizeRequest requestInfo = new AuthorizeRequest();
        requestInfo.setAuthCode(authCode);
        helper.setRequestInfo(requestInfo);
        helper.send(new ResponseCallback<AuthorizeRequest, AuthorizeResponse>() {
            // Callbacks are delivered on the main thread, which the toast, dialog and finish calls
            // below need.
            @Override
            public boolean isPostToMainThread() {
                return true;
            }

            @Override
            public Class<AuthorizeResponse> getDataType() {
                return AuthorizeResponse.class;
            }

            // Timeouts and transport failures both show the plain failure text with no code
            // attached.
            @Override
            public void onTimeout(ApiRequest<AuthorizeRequest> param) {
                showAuthorizeFailure(null);
            }

            @Override
            public void onSuccess3(ApiRequest<AuthorizeRequest> param, IoTResponse2<AuthorizeResponse> data) {
                // Success needs code 200, a body and a non-empty token. Otherwise the dialog shows
                // the code only when it is not 200: code 500 gives the failure text plus :500,
                // while 200 without a token gives the bare failure text.
                if (data.getCode() == 200 && data.getData() != null && !TextUtils.isEmpty(data.getData().getToken())) {
                    ToastUtils.show(getString(R.string.authorize_success));
                    finish();
                } else {
                    String errMsg = data.getCode() == 200? null : String.valueOf(data.getCode());
                    showAuthorizeFailure(errMsg);
                }
            }

            @Override
            public void onFailure2(ApiRequest<AuthorizeRequest> param, Exception e) {
                showAuthorizeFailure(null);
            }
        });
    }

    /**
     * Builds the hint as the failure text, or as failure text:errorMsg when errorMsg is non-empty.
     * The single confirm button dismisses the dialog and then finishes the activity, so every
     * failure path ends this screen.
     */
    private void showAuthorizeFailure(String errorMsg) {
        String hint = TextUtils.isEmpty(errorMsg)?
                getString(R.string.authorize_failure) : (getString(R.string.authorize_failure) + ":" + errorMsg);
        SingleButtonDialog dialog = new SingleButtonDialog();
        dialog.setHint(hint)
                .setGravity(Gravity.CENTER)
                .setButton(getString(R.string.confirm), true);
        dialog.setClickListener(new SingleButtonDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(SingleButtonDialog dialog) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Needs webView to be set first. JavaScript is on for the authorize page, while caching,
     * geolocation and file access are off. Zoom works by gesture, with no on-screen controls.
     */
    private void configureWebSettings() {
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true); // 适配手机屏幕
        settings.setLoadWithOverviewMode(true); // 设置加载的页面的模式
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setGeolocationEnabled(false);
        settings.setAllowFileAccess(false);
    }

    /**
     * Blanks the page and clears history, detaches the view from its parent before destroy, then
     * nulls the field so a later call does nothing.
     */
    private void releaseWebView() {
        if (null != webView) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ViewGroup parent = (ViewGroup) webView.getParent();
            parent.removeView(webView);

            webView.getSettings().setJavaScriptEnabled(false);
            webView.destroy();
            webView = null;
        }
    }

    private static class EmptyWebChromeClient extends WebChromeClient {

    }

    /**
     * Relies on webView already having been created by initUI. The client must be attached before
     * loadUrl so the first redirect is caught.
     */
    @Override
    protected void getData() {
        super.getData();
        webView.setWebViewClient(new AuthWebViewClient());

        String url = "https://oauth.taobao.com/authorize?" +
                "response_type=code&" +
                "client_id=" + "YOUR_TAOBAO_CLIENT_ID" + "&" +
                "redirect_uri=" + REDIRECT_URI + "&" +
                "view=wap";
        // The assembled address passes through ServerSetting.url before loading.
        webView.loadUrl(ServerSetting.url(url));
    }

    @Override
    protected void initUI() {
        container = (ViewGroup) findViewById(R.id.ll_taobao_authorize_layout);

        // The WebView is built with the application context rather than the activity, and it fills
        // the layout container.
        webView = new FixedWebView(getApplicationContext());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(webView);

        configureWebSettings();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taobao_authorize);
        getData();
    }

    @Override
    protected void onDestroy() {
        Logger.v(TAG, "onDestroy");
        // Released before super.onDestroy, while the view is still attached to its container.
        releaseWebView();
        super.onDestroy();
    }
}
