/*
 * Answers the web page's payment calls and reports failures found here through handleResult, which
 * runs the page's payResult function on the UI thread. init loads the WeChat app id from the
 * gateway on an io thread and registers it on the main thread. requestWechatPay reuses that
 * registration or, while wxApi is still null, registers with the app id the page passed.
 */
package com.zennetra.picamera.mine.cloud.jsbridge;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.sky.clientcommon.Logger;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zennetra.picamera.mine.WebViewHost;
import com.zennetra.picamera.mine.pay.PayConfigResponse;
import com.zennetra.picamera.skyhttp.RetrofitProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Carries out the payments the web page asks for. WeChat Pay goes through the WeChat app with the
 * app id from the server's pay config; Alipay and WeChat pre-entrust have no SDK in this build
 * and are answered as failed. Every outcome is handed back to the page through payResult.
 */
public class PaymentHandler implements PayApi {
    private static final String TAG = "PaymentHandler";

    private final Activity activity;
    private final WebViewHost webViewHost;
    /**
     * Written both by init's callback and by requestWechatPay. Whichever runs last leaves its
     * instance here.
     */
    private IWXAPI wxApi;

    public PaymentHandler(Activity activity, WebViewHost webViewHost) {
        this.activity = activity;
        this.webViewHost = webViewHost;
    }

    /**
     * Fetches the WeChat pay config and registers the app with WeChat.
     */
    public void init() {
        // execute() blocks, so the call runs inside fromCallable on Schedulers.io(), and body() is
        // null for an unsuccessful response.
        Single.fromCallable(() -> {
            PayConfigResponse response = RetrofitProvider.getAppGatewayApi().getWeChatConfig("YOUR_APP_KEY").execute().body();
            // Every missing piece maps to "" because a Single cannot emit null. An empty id then
            // skips registration below.
            return response == null || response.getData() == null || response.getData().getWeChatAppId() == null
                    ? "" : response.getData().getWeChatAppId();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(appId -> {
                    if (!TextUtils.isEmpty(appId)) {
                        wxApi = WXAPIFactory.createWXAPI(activity, appId, false);
                        wxApi.registerApp(appId);
                    }
                }, throwable -> Logger.w(TAG, "pay config failed: " + throwable));
    }

    @Override
    public void requestWechatPay(String appId, String partnerId, String prepayId, String nonceStr, String timeStamp,
                                 String packageValue, String sign, String extData) {
        // If init has not finished yet, the page's appId is used. A later init callback still
        // replaces this instance.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(activity, appId, false);
            wxApi.registerApp(appId);
        }
        // Checked before the request is built, so nothing is sent to a missing app.
        if (!wxApi.isWXAppInstalled()) {
            handleResult("wxpay", "-1", "wechat not installed");
            return;
        }
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.packageValue = packageValue;
        req.sign = sign;
        req.extData = extData;
        // Only a false return is reported. When sendReq returns true, this method sends nothing to
        // the page.
        if (!wxApi.sendReq(req)) {
            handleResult("wxpay", "-1", "send failed");
        }
    }

    @Override
    public void requestAliPay(String json) {
        Logger.w(TAG, "no Alipay SDK in this build");
        handleResult("alipay", "-1", "alipay not available");
    }

    @Override
    public void aliRenewalAuth(String json) {
        Logger.w(TAG, "no Alipay SDK in this build");
        handleResult("alipay", "-1", "alipay not available");
    }

    @Override
    public void wechatPreEntrust(String json) {
        Logger.w(TAG, "no WeChat entrust support in this build");
        handleResult("wxpay", "-1", "entrust not available");
    }

    /**
     * Tells the page how a payment ended.
     */
    public void handleResult(String type, String code, String msg) {
        final WebView webView = webViewHost.getWebView();
        // Without a WebView, the result is dropped and the page is not called.
        if (webView == null) {
            return;
        }
        // For type "wxpay", code "-1" and msg "it's", this builds
        // javascript:payResult('wxpay','-1','it\'s').
        final String script = "javascript:payResult('" + escape(type) + "','" + escape(code) + "','" + escape(msg) + "')";
        // evaluateJavascript must run on the UI thread, and handleResult can be reached from other
        // threads.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        });
    }

    private static String escape(String text) {
        // Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
        // not doubled again. For example, a'b becomes a\'b and a\b becomes a\\b, while null
        // becomes "".
        return text == null ? "" : text.replace("\\", "\\\\").replace("'", "\\'");
    }
}
