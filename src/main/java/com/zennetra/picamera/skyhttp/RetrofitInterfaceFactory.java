package com.zennetra.picamera.skyhttp;

import com.zennetra.picamera.skyhttp.api.CardVipApi;
import com.zennetra.picamera.skyhttp.api.SkyworthApi;

/**
 * The service interfaces whose clients renew an expired session on their own (see
 * ApplicationInterceptor).
 */
public class RetrofitInterfaceFactory {
    public static SkyworthApi getAutoRefreshTokenInterface() {
        return RetrofitProvider.getAppGatewayApi();
    }

    public static CardVipApi getPayInterface() {
        return RetrofitProvider.getAppApi();
    }
}
