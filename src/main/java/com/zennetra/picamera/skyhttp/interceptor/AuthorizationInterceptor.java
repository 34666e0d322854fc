/*
 * Fills in two headers on each request just before it is sent: Authorization from the value given
 * at construction, and Blade-Auth from the session's saved access token. A header the request
 * already carries is never replaced, so a single call can set its own.
 */
package com.zennetra.picamera.skyhttp.interceptor;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zennetra.picamera.skyhttp.SessionManager;
import com.zennetra.picamera.utils.SkyConstants;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the client authorization (the app's Basic credentials unless another value is given) and,
 * while signed in, the user's access token as Blade-Auth.
 */
public class AuthorizationInterceptor implements Interceptor {
    private final String authorization;

    public AuthorizationInterceptor() {
        this(SkyConstants.SKYWORTH_APP_AUTHORIZATION);
    }

    public AuthorizationInterceptor(String authorization) {
        this.authorization = authorization;
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        // A null or empty authorization value adds nothing, rather than sending an empty header.
        if (request.header("Authorization") == null && !TextUtils.isEmpty(authorization)) {
            builder.header("Authorization", authorization);
        }
        // Read on every request, so a token saved by a refresh or a new login applies to the next
        // request without rebuilding the client.
        String token = SessionManager.getInstance().getToken();
        if (request.header("Blade-Auth") == null && !TextUtils.isEmpty(token)) {
            // Signed out, the token is empty and no Blade-Auth header is added.
            builder.header("Blade-Auth", "bearer " + token);
        }
        return chain.proceed(builder.build());
    }
}
