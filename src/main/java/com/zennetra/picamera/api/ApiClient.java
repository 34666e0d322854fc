/*
 * Builds the OTA ApiService lazily, using double-checked locking on a volatile field. Concurrent
 * first callers therefore build it only once, and later calls return it without taking the lock.
 */
package com.zennetra.picamera.api;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.ServerUrls;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one client of the OTA service for NVR firmware checks (ServerUrls.otaBaseUrl), made on
 * first use.
 */
public class ApiClient {

    private static volatile ApiService service;

    private ApiClient() {
    }

    public static ApiService getService() {
        if (service == null) {
            synchronized (ApiClient.class) {
                if (service == null) {
                    HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                        @Override
                        public void log(String message) {
                            Logger.log("OkHttp", message);
                        }
                    });
                    // BODY level logs full request and response bodies through the app Logger.
                    logging.setLevel(HttpLoggingInterceptor.Level.BODY);
                    // Connect, read and write each time out after 10 seconds, so a slow server
                    // fails the call instead of hanging it.
                    OkHttpClient client = new OkHttpClient.Builder()
                            .readTimeout(10, TimeUnit.SECONDS)
                            .writeTimeout(10, TimeUnit.SECONDS)
                            .connectTimeout(10, TimeUnit.SECONDS)
                            .addNetworkInterceptor(logging)
                            .build();
                    // Gson converts the bodies, and the RxJava2 adapter lets the interface methods
                    // return Observables.
                    service = new Retrofit.Builder()
                            .baseUrl(ServerUrls.otaBaseUrl)
                            .client(client)
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .build()
                            .create(ApiService.class);
                }
            }
        }
        return service;
    }
}
