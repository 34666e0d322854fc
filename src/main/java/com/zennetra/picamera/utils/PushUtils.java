package com.zennetra.picamera.utils;

import android.content.Context;
import android.os.Build;

import com.google.gson.JsonObject;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.push.PushConstants;
import com.zennetra.picamera.skyhttp.RequestBodyFactory;
import com.zennetra.picamera.skyhttp.RetrofitProvider;

import io.reactivex.schedulers.Schedulers;

/**
 * Tells the server which phone the signed-in user receives pushes on.
 */
public class PushUtils {
    private static final String TAG = "PushUtils";

    private PushUtils() {
    }

    /**
     * Sends the push client id and the phone's make, model and Android version; the answer is
     * only logged.
     */
    public static void reportPushToken(Context context) {
        JsonObject body = new JsonObject();
        body.addProperty("clientId", DeviceUtils.getClientId(context));
        body.addProperty("pushType", PushConstants.PUSH_TYPE);
        body.addProperty("phoneBrand", Build.BRAND);
        body.addProperty("phoneModel", Build.MODEL);
        body.addProperty("osVersion", Build.VERSION.RELEASE);
        RetrofitProvider.getAppGatewayApi().reportPhoneInfo(RequestBodyFactory.create(body))
                .subscribeOn(Schedulers.io())
                .subscribe(response -> Logger.i(TAG, "reportPushToken code:" + response.getCode()),
                        throwable -> Logger.w(TAG, "reportPushToken failed: " + throwable));
    }
}
