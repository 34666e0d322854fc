/*
 * Checks two things in order: the build must not be debuggable, and its type must be exactly
 * "release".
 */
package com.zennetra.picamera.sentinel;

import android.text.TextUtils;

import com.zennetra.picamera.BuildConfig;

/**
 * 对于release构建，本类将检查构建配置是否为release。<br>
 */
public class ReleaseBuildTypeSentinel implements BuildTypeSentinelInterface {

    @Override
    public void check() {
        // Checked first, so a debuggable build named release fails here with the DEBUG message,
        // not the type message.
        if (BuildConfig.DEBUG) {
            throw new IllegalStateException("release build must not be debuggable, but BuildConfig.DEBUG = true");
        }
        if (!TextUtils.equals(BuildConfig.BUILD_TYPE, "release")) {
            throw new IllegalStateException("release build requires buildType = [release], but current buildType = ["
                    + BuildConfig.BUILD_TYPE + "]");
        }
    }
}
