/*
 * Overwrites Accept and Accept-Language on each request, using the device locale at the moment the
 * request is sent.
 */
package com.zennetra.picamera.skyhttp.interceptor;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Asks for JSON answers in the user's language.
 */
public class RequestHeaderInterceptor implements Interceptor {
    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        // Read per request, so a language change applies at once. For example, an English US
        // locale gives "en-US", and a locale with no country gives "en-".
        Locale locale = Locale.getDefault();
        return chain.proceed(chain.request().newBuilder()
                .header("Accept", "application/json")
                .header("Accept-Language", locale.getLanguage() + "-" + locale.getCountry())
                .build());
    }
}
