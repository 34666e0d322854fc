/*
 * Appends clientId to the URL of each request that lacks one, leaving the method, headers and body
 * as they were.
 */
package com.zennetra.picamera.skyhttp.interceptor;

import androidx.annotation.NonNull;

import com.zennetra.picamera.utils.SkyConstants;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the app's client id as a query parameter unless the request already has one.
 */
public class CommonParamsInterceptor implements Interceptor {
    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        // A clientId the caller already put in the URL is kept as it is, so the parameter is never
        // sent twice.
        if (url.queryParameter("clientId") != null) {
            return chain.proceed(request);
        }
        HttpUrl newUrl = url.newBuilder().addQueryParameter("clientId", SkyConstants.CLIENT_ID).build();
        return chain.proceed(request.newBuilder().url(newUrl).build());
    }
}
