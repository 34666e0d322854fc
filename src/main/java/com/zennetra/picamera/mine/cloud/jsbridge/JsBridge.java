/*
 * Single object handed to a WebView's JavaScript that forwards each call to one of three handlers
 * built in the constructor. NavigationHandler handles page changes and session data,
 * PaymentHandler handles payment requests, and DeviceInfoProvider returns device JSON seeded with
 * the host's device. Only methods marked @JavascriptInterface are reachable from page script.
 * openInfoList and openDeviceSettings are Java-only; script reaches them through
 * enterPhoneRemindRecord and enterPhoneRemindSet.
 */
package com.zennetra.picamera.mine.cloud.jsbridge;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.mine.WebViewHost;

public class JsBridge implements PayApi, DeviceInfoApi, NavigationApi {
    private static final String TAG = "JsObject";
    private PayApi paymentApi;
    private DeviceInfoApi deviceInfoApi;
    private NavigationApi navigationApi;

    public JsBridge(Activity activity, WebViewHost webViewHost) {
        this.navigationApi = new NavigationHandler(activity);
        this.paymentApi = new PaymentHandler(activity, webViewHost);
        // The device reference is taken from the host once, at construction.
        this.deviceInfoApi = new DeviceInfoProvider(webViewHost.getDevice());
    }

    /**
     * The cast holds because the constructor is the only place paymentApi is assigned, and it
     * always assigns a PaymentHandler.
     */
    public PaymentHandler getPaymentHandler() {
        return (PaymentHandler) paymentApi;
    }

    @Override
    public void openInfoList(String iotId) {
        navigationApi.openInfoList(iotId);
    }

    @JavascriptInterface
    @Override
    public void aliRenewalAuth(String json) {
        Logger.i(TAG, "aliRenewalAuth");
        paymentApi.aliRenewalAuth(json);
    }

    @Override
    public void openDeviceSettings(String iotId) {
        navigationApi.openDeviceSettings(iotId);
    }

    @JavascriptInterface
    @Override
    public void closePage() {
        navigationApi.closePage();
    }

    @JavascriptInterface
    @Override
    public void enterPhoneRemindGuide(String iotId) {
        Logger.i(TAG, "enterPhoneRemindGuide");
        navigationApi.enterPhoneRemindGuide(iotId);
    }

    /**
     * 打开信息记录列表页面
     *
     */
    @JavascriptInterface
    public void enterPhoneRemindRecord(String iotId) {
        Logger.i(TAG, "enterPhoneRemindRecord");
        navigationApi.openInfoList(iotId);
    }

    /**
     * 打开设备设置页面
     *
     */
    @JavascriptInterface
    public void enterPhoneRemindSet(String iotId) {
        Logger.i(TAG, "enterPhoneRemindSet");
        navigationApi.openDeviceSettings(iotId);
    }

    @JavascriptInterface
    @Override
    public String getAllDeviceInfo() {
        // Script calls run on a WebView background thread, and this call can block that thread
        // while the device list loads.
        return deviceInfoApi.getAllDeviceInfo();
    }

    @JavascriptInterface
    @Override
    public String getAllocatedDeviceInfo() {
        return deviceInfoApi.getAllocatedDeviceInfo();
    }

    @JavascriptInterface
    @Override
    public String getChannelList(String nvrIotId) {
        return deviceInfoApi.getChannelList(nvrIotId);
    }

    @JavascriptInterface
    @Override
    public String getDeviceICCID(String deviceIotId) {
        return deviceInfoApi.getDeviceICCID(deviceIotId);
    }

    @JavascriptInterface
    @Override
    public String getNewToken() {
        return navigationApi.getNewToken();
    }

    @JavascriptInterface
    @Override
    public String getUserInfo() {
        return navigationApi.getUserInfo();
    }

    @JavascriptInterface
    @Override
    public void gotoHomePage() {
        navigationApi.gotoHomePage();
    }

    @JavascriptInterface
    @Override
    public void gotoLoginPage() {
        navigationApi.gotoLoginPage();
    }

    @JavascriptInterface
    @Override
    public void requestAliPay(String json) {
        Logger.i(TAG, "requestAliPay");
        paymentApi.requestAliPay(json);
    }

    @JavascriptInterface
    @Override
    public void requestWechatPay(String str1, String str2, String str3, String str4, String str5, String str6, String str7, String str8) {
        Logger.i(TAG, "requestWechatPay");
        paymentApi.requestWechatPay(str1, str2, str3, str4, str5, str6, str7, str8);
    }

    @JavascriptInterface
    @Override
    public void wechatPreEntrust(String json) {
        Logger.i(TAG, "wechatPreEntrust");
        paymentApi.wechatPreEntrust(json);
    }
}
