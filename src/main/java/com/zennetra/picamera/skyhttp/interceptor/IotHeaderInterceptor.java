package com.zennetra.picamera.skyhttp.interceptor;

import androidx.annotation.NonNull;

import com.zennetra.picamera.utils.SkyConstants;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Names the camera project's tenant on every request to the IoT application server.
 */
public class IotHeaderInterceptor implements Interceptor {
    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder()
                .header("Tenant-Id", SkyConstants.SKYWORTH_TENANT_ID_CAMERA_PROJECT)
                .build());
    }
}
