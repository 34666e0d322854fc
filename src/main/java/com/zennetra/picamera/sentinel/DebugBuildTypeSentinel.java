/*
 * Throws IllegalStateException unless BuildConfig.BUILD_TYPE is exactly "debug"; only the type
 * name is checked, not the DEBUG flag.
 */
package com.zennetra.picamera.sentinel;

import android.text.TextUtils;

import com.zennetra.picamera.BuildConfig;

/**
 * 对于debug构建，本类将检查构建配置是否为debug。<br>
 */
public class DebugBuildTypeSentinel implements BuildTypeSentinelInterface {

    @Override
    public void check() {
        if (!TextUtils.equals(BuildConfig.BUILD_TYPE, "debug")) {
            throw new IllegalStateException("debug build requires buildType = [debug], but current buildType = ["
                    + BuildConfig.BUILD_TYPE + "]");
        }
    }
}
