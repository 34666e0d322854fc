/*
 * Throws IllegalStateException when the SDK init params from AliCloudSdk report any product
 * environment other than "develop", so a wrongly set up build stops at the check.
 */
package com.zennetra.picamera.sentinel;

import android.text.TextUtils;

import com.zennetra.picamera.device.AliCloudSdk;

/**
 * 对于阿里海外开发服版本，本类将检查阿里SDK是否按开发环境初始化。<br>
 */
public class AliOverseaDevelopSentinel implements AliChannelSentinelInterface {

    @Override
    public void check() {
        checkProductEnv();
    }

    private void checkProductEnv() {
        AliCloudSdk.SdkInitParams params = AliCloudSdk.createInitParams();
        // TextUtils.equals takes null, so a null environment fails this check instead of throwing
        // a NullPointerException.
        if (!TextUtils.equals(params.getProductEnv(), "develop")) {
            String error = "aliOverseaDevelop must be initialize ali SDK which productEnv = [develop], but current productEnv = ["
                    + params.getProductEnv() + "]";
            throw new IllegalStateException(error);
        }
    }
}
