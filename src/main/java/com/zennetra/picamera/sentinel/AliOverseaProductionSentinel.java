/*
 * Verifies that an overseas production build is configured for release. check() runs the
 * API-environment test, then the SDK product-environment test, then the product-scope test. Each
 * test throws IllegalStateException on a mismatch, so the first failure stops the rest and
 * propagates to whoever called check().
 */
package com.zennetra.picamera.sentinel;

import android.text.TextUtils;

import com.aliyun.iot.aep.sdk.framework.config.GlobalConfig;
import com.zennetra.picamera.device.AliCloudSdk;

/**
 * 对于阿里海外正式服版本，本类将对一些关键的设置进行检查。<br>
 */
public class AliOverseaProductionSentinel implements AliChannelSentinelInterface {

    @Override
    public void check() {
        checkApiEnv();
        checkProductEnv();
        checkProductScope();
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so a missing apiEnv gets the "empty" message
     * before the equality test runs.
     */
    private void checkApiEnv() {
        String apiEnv = GlobalConfig.getInstance().getApiEnv();
        if (TextUtils.isEmpty(apiEnv)) {
            throw new IllegalStateException("checkApiEnv() failed, GlobalConfig's apiEnv is empty.");
        }
        // Only the exact, case-sensitive string release passes; for example, apiEnv = test throws
        // with "apiEnv: test" in the message.
        if (!TextUtils.equals(apiEnv, "release")) {
            String error = "checkApiEnv() failed. GlobalConfig's apiEnv is not ONLINE type. apiEnv: " + apiEnv;
            throw new IllegalStateException(error);
        }
    }

    private void checkAppHost() {
        if (!TextUtils.equals(ApiUrls.APP_HOST, ApiUrls.APP_HOST)) {
            throw new IllegalStateException("user and pay host is [" + ApiUrls.APP_HOST + "], but require: " + ApiUrls.APP_HOST);
        }
    }

    private void checkWebappHost() {
        if (!TextUtils.equals(ApiUrls.WEBAPP_HOST, ApiUrls.WEBAPP_HOST)) {
            throw new IllegalStateException("nimbus cloud market h5 host is [" + ApiUrls.WEBAPP_HOST + "], but require: [" + ApiUrls.WEBAPP_HOST + "]");
        }
    }

    private void checkAppHostAgain() {
        checkAppHost();
    }

    private void checkProductEnv() {
        // The init parameters are fetched through AliCloudSdk.createInitParams() separately in
        // each check rather than shared between checks.
        AliCloudSdk.SdkInitParams params = AliCloudSdk.createInitParams();
        // TextUtils.equals is null-safe, so a null productEnv fails the match and is reported as
        // [null] by string concatenation.
        if (!TextUtils.equals(params.getProductEnv(), "production")) {
            String error = "aliOverseaProduction must be initialize ali SDK which productEnv = [production], but current productEnv = ["
                    + params.getProductEnv() + "]";
            throw new IllegalStateException(error);
        }
    }

    private void checkProductScope() {
        AliCloudSdk.SdkInitParams params = AliCloudSdk.createInitParams();
        // The scope must equal product_scope_published exactly; otherwise the current value is
        // quoted in the error.
        if (!TextUtils.equals(params.getProductScope(), "product_scope_published")) {
            String error = "aliOverseaProduction must be initialize ali SDK which productScope = [product_scope_published], but current productScope = ["
                    + params.getProductScope() + "]";
            throw new IllegalStateException(error);
        }
    }
}
