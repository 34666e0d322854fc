package com.zennetra.picamera.mine.cloud.jsbridge;

/**
 * Payments the cloud-service web page asks the app for.
 */
public interface PayApi {
    void aliRenewalAuth(String json);

    void requestAliPay(String json);

    void requestWechatPay(String appId, String partnerId, String prepayId, String nonceStr, String timeStamp,
                          String packageValue, String sign, String extData);

    void wechatPreEntrust(String json);
}
