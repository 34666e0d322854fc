/*
 * Sets three fixed headers on each request from values fixed at build time.
 */
package com.zennetra.picamera.skyhttp.interceptor;

import androidx.annotation.NonNull;

import com.zennetra.picamera.BuildConfig;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Identifies the app and its version to the TV-side (OTT) servers.
 */
public class OttHeaderInterceptor implements Interceptor {
    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        // header() replaces any earlier value, so these three always override whatever the caller
        // set.
        return chain.proceed(chain.request().newBuilder()
                .header("Accept", "application/json")
                .header("appPackage", BuildConfig.APPLICATION_ID)
                .header("appVersion", BuildConfig.VERSION_NAME)
                .build());
    }
}
