package com.zennetra.picamera.device;

import android.text.TextUtils;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.aliiot.AliIOTInitHelper;

/**
 * Starts the IoT cloud SDK for the app and tells which cloud environment and product scope the
 * build uses. The country of the signed-in account and, in test mode, the account's environment
 * are kept for the requests that follow.
 */
public class AliCloudSdk {
    private static final String TAG = "AliCloudSdk";
    private static final String ENV_PRODUCTION = "production";

    private static volatile String environment;
    private static volatile String countryCode;

    public static class SdkInitParams {
        private String productEnv;
        private String productScope;

        public String getProductEnv() {
            return productEnv;
        }

        public String getProductScope() {
            return productScope;
        }
    }

    /**
     * The environment comes from the build flavor unless a test-mode account named another one;
     * only production uses the published product scope.
     */
    public static SdkInitParams createInitParams() {
        SdkInitParams params = new SdkInitParams();
        params.productEnv = TextUtils.isEmpty(environment)
                ? AliIOTInitHelper.createSDKInitParams().getProductEnv() : environment;
        params.productScope = TextUtils.equals(params.productEnv, ENV_PRODUCTION)
                ? "product_scope_published" : "product_scope_unpublished";
        return params;
    }

    public static void init(App app) {
        new AliIOTInitHelper().onCreate(app);
    }

    /**
     * The country (by its phone code) the account belongs to.
     */
    public static void initCountry(String phoneCode) {
        countryCode = phoneCode;
        Logger.i(TAG, "initCountry: " + phoneCode);
    }

    public static String getCountryCode() {
        return countryCode;
    }

    /**
     * The environment a test-mode account signed in to; used by createInitParams.
     */
    public static void setEnvironment(String env) {
        environment = env;
    }
}
