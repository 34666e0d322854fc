/*
 * Builds Retrofit service interfaces, each on its own OkHttp client with its own timeouts, project
 * interceptors, request logging and Gson converter. Five services are built lazily under a
 * class-wide lock and then shared through static fields. The OTA, OTT, video-call, store and
 * file-download factories build a fresh client on every call. Every base URL passes through
 * ServerSetting.url before it reaches Retrofit. The alias getters at the end only forward to these
 * factories, so each alias caches or rebuilds exactly as its target does.
 */
package com.zennetra.picamera.skyhttp;

import com.zennetra.picamera.ServerSetting;
import androidx.annotation.NonNull;

import com.google.gson.GsonBuilder;
import com.moczul.ok2curl.CurlInterceptor;
import com.moczul.ok2curl.logger.Loggable;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.skyhttp.api.AppStoreApi;
import com.zennetra.picamera.skyhttp.api.CachedFileApi;
import com.zennetra.picamera.skyhttp.api.CardVipApi;
import com.zennetra.picamera.skyhttp.api.CountryInfoApi;
import com.zennetra.picamera.skyhttp.api.LoginApi;
import com.zennetra.picamera.skyhttp.api.OtaUpgradeApi;
import com.zennetra.picamera.skyhttp.api.OttApi;
import com.zennetra.picamera.skyhttp.api.PaiMovieApi;
import com.zennetra.picamera.skyhttp.api.SkyworthApi;
import com.zennetra.picamera.skyhttp.api.UploadLogApi;
import com.zennetra.picamera.skyhttp.api.VideoCallApi;
import com.zennetra.picamera.skyhttp.interceptor.ApplicationInterceptor;
import com.zennetra.picamera.skyhttp.interceptor.AuthorizationInterceptor;
import com.zennetra.picamera.skyhttp.interceptor.CommonParamsInterceptor;
import com.zennetra.picamera.skyhttp.interceptor.IotHeaderInterceptor;
import com.zennetra.picamera.skyhttp.interceptor.OttHeaderInterceptor;
import com.zennetra.picamera.skyhttp.interceptor.RequestHeaderInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitProvider {
    /**
     * Used by every Gson converter here except the OTA one. Date fields must match year-month-day,
     * a space, then 24-hour time, or Gson throws while parsing them.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * socket读取响应数据的超时时间
     */
    private static final long READ_TIMEOUT = 5000L;
    /**
     * socket写操作超时时间
     */
    private static final long WRITE_TIMEOUT = 5000L;
    /**
     * 到实际服务器建立tcp连接的超时时间
     */
    private static final long CONNECT_TIMEOUT = 6000L;

    // 域名解析超时时间
    private static final long DNS_TIMEOUT = 15 * 1000L;

    /**
     * Each field stays null until its getter first builds it under the RetrofitProvider.class
     * lock. Nothing in this class resets them, so the base URL that ServerSetting.url gave on
     * first use stays for the life of the process.
     */
    private static SkyworthApi appGatewayApi;
    private static LoginApi dnsAppApi;
    private static CountryInfoApi globalAppApi;
    private static CardVipApi appApi;
    private static PaiMovieApi authAppApi;

    /**
     * Builds a new client on each call, with the longer OTA timeouts from createOtaApi.
     */
    public static OtaUpgradeApi getOtaApi() {
        return createOtaApi(ServerSetting.url("http://ota.boxvendor.example"));
    }

    /**
     * Returns an UploadLogApi built by createHeaderApi, not an OttApi, and builds a new client on
     * every call.
     */
    public static UploadLogApi getOttApi() {
        return createHeaderApi(ServerSetting.url("https://ott.tvvendor.example"));
    }

    /**
     * Every call builds a new client and Retrofit instance, so callers that keep the result avoid
     * rebuilding the chain. Unlike the cached getters, this one has no SslHelper step.
     */
    public static OttApi createOttApi() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder
                .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);

        // Network interceptors run in the order they are added, so the logger and curl printer
        // registered after this one see the headers it writes.
        builder.addNetworkInterceptor(new OttHeaderInterceptor());

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Logger.log("OkHttp", message);
            }
        });

        // BODY level logs full request and response bodies, which are read into memory for the
        // log.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        builder.addNetworkInterceptor(logging);

        // It is registered last, so the printed curl command shows the request after every earlier
        // interceptor has changed it.
        builder.addNetworkInterceptor(new CurlInterceptor(new Loggable() {
            @Override
            public void log(String message) {
                Logger.log("Ok2Curl", message);
            }
        }));

        OkHttpClient client = builder.build();
        // The RxJava2 adapter lets OttApi methods return RxJava 2 types. The Gson instance parses
        // dates with DATE_FORMAT.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ServerSetting.url("https://ott.tvvendor.example"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setDateFormat(DATE_FORMAT).create()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return retrofit.create(OttApi.class);
    }

    /**
     * Private, and reached only through getVideoCallApi. The connect limit is 5000 ms rather than
     * CONNECT_TIMEOUT, and there is no curl logging or SslHelper step.
     */
    private static VideoCallApi createVideoCallApi(String url) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder
                .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                .connectTimeout(5000L, TimeUnit.MILLISECONDS);

        // The logger is added after these three, so the logged request includes what each of them
        // added.
        builder.addNetworkInterceptor(new RequestHeaderInterceptor())
                .addNetworkInterceptor(new AuthorizationInterceptor())
                .addNetworkInterceptor(new CommonParamsInterceptor());

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Logger.log("OkHttp", message);
            }
        });

        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        builder.addNetworkInterceptor(logging);

        OkHttpClient client = builder.build();
        // Retrofit keeps call adapters and converters in separate lists, so the order of these two
        // calls does not matter.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setDateFormat(DATE_FORMAT).create()))
                .build();
        return retrofit.create(VideoCallApi.class);
    }

    public static VideoCallApi getVideoCallApi() {
        return createVideoCallApi(ServerSetting.url("https://videocall.tvvendor.example/"));
    }

    /**
     * A new client is built on each call, including through getUpgradeApi and getUpgradeService.
     * No RxJava2CallAdapterFactory is registered, so AppStoreApi methods are limited to Retrofit's
     * built-in return types such as Call.
     */
    public static AppStoreApi createStoreApi() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder
                .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);

        builder.addNetworkInterceptor(new OttHeaderInterceptor());

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Logger.log("OkHttp", message);
            }
        });

        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        builder.addNetworkInterceptor(logging);

        builder.addNetworkInterceptor(new CurlInterceptor(new Loggable() {
            @Override
            public void log(String message) {
                Logger.log("Ok2Curl", message);
            }
        }));

        OkHttpClient client = builder.build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ServerSetting.url("http://store.boxvendor.example"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setDateFormat(DATE_FORMAT).create()))
                .build();
        return retrofit.create(AppStoreApi.class);
    }

    /**
     * Uses 10 s read, 60 s write and 10 s connect limits, and has no interceptor other than
     * logging. The plain GsonConverterFactory means Date fields use Gson's default format, not
     * DATE_FORMAT.
     */
    private static OtaUpgradeApi createOtaApi(String url) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder
                .readTimeout(10 * 1000L, TimeUnit.MILLISECONDS)
                .writeTimeout(60 * 1000L, TimeUnit.MILLISECONDS)
                .connectTimeout(10 * 1000L, TimeUnit.MILLISECONDS);

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Logger.log("OkHttp", message);
            }
        });

        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        builder.addNetworkInterceptor(logging);

        // The SSL step runs only for URLs beginning with "https". Because applyDefaultSsl leaves
        // the builder untouched, both branches end with the platform's TLS defaults.
        if (url.startsWith("https")) {
            SslHelper.applyDefaultSsl(builder);
        }
        OkHttpClient client = builder.build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        return retrofit.create(OtaUpgradeApi.class);
    }

    /**
     * Double-checked lazy initialisation. The unlocked check returns a built instance without
     * taking the lock. The check inside the lock stops a thread that waited on the lock from
     * building a second client after another thread has finished.
     */
    public static SkyworthApi getAppGatewayApi() {
        if (appGatewayApi != null) {
            return appGatewayApi;
        }
        synchronized (RetrofitProvider.class) {
            if (appGatewayApi != null) {
                return appGatewayApi;
            }
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder
                    .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                    .writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                    .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);

            // ApplicationInterceptor runs once per call, ahead of retries, redirects and all
            // network interceptors. The four network interceptors then run in the listed order on
            // every network request.
            builder.addInterceptor(new ApplicationInterceptor())
                    .addNetworkInterceptor(new IotHeaderInterceptor())
                    .addNetworkInterceptor(new RequestHeaderInterceptor())
                    .addNetworkInterceptor(new CommonParamsInterceptor())
                    .addNetworkInterceptor(new AuthorizationInterceptor());
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    Logger.log("OkHttp", message);
                }
            });

            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addNetworkInterceptor(logging);

            builder.addNetworkInterceptor(new CurlInterceptor(new Loggable() {
                @Override
                public void log(String message) {
                    Logger.log("Ok2Curl", message);
                }
            }));


            // applyDefaultSsl changes nothing and always returns true, and its result is ignored
            // here.
            SslHelper.applyDefaultSsl(builder);
            OkHttpClient client = builder.build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ServerSetting.url("https://app.iotvendor.example/"))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setDateFormat(DATE_FORMAT).create()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();

            // Stored for later calls. All seven gateway aliases at the end of the class return
            // this same instance.
            appGatewayApi = retrofit.create(SkyworthApi.class);

            return appGatewayApi;
        }

    }

    /**
     * Accepts any base URL; within this class only getOttApi calls it. It has no call adapter, so
     * UploadLogApi methods use Retrofit's built-in return types. It uses the same 10/60/10 s
     * limits as createOtaApi.
     */
    public static UploadLogApi createHeaderApi(String url) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder
                .readTimeout(10 * 1000L, TimeUnit.MILLISECONDS)
                .writeTimeout(60 * 1000L, TimeUnit.MILLISECONDS)
                .connectTimeout(10 * 1000L, TimeUnit.MILLISECONDS);

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Logger.log("OkHttp", message);
            }
        });

        // HEADERS level logs only request and response lines and their headers, so bodies are not
        // read into the log.
        logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        builder.addNetworkInterceptor(logging);

        if (url.startsWith("https")) {
            SslHelper.applyDefaultSsl(builder);
        }
        OkHttpClient client = builder.build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setDateFormat(RetrofitProvider.DATE_FORMAT).create()))
                .build();

        return retrofit.create(UploadLogApi.class);
    }

    /**
     * Not cached: each call, including through getDownloadService, builds a new client. It has the
     * same limits and HEADERS logging as createHeaderApi, and its base URL names port 443
     * explicitly.
     */
    public static CachedFileApi getObsApi() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder
                .readTimeout(10 * 1000L, TimeUnit.MILLISECONDS)
                .writeTimeout(60 * 1000L, TimeUnit.MILLISECONDS)
                .connectTimeout(10 * 1000L, TimeUnit.MILLISECONDS);

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(@NonNull String message) {
                Logger.log("OkHttp", message);
            }
        });

        logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        builder.addNetworkInterceptor(logging);

        SslHelper.applyDefaultSsl(builder);
        OkHttpClient client = builder.build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ServerSetting.url("https://bucket-public.obs.example:443"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setDateFormat(RetrofitProvider.DATE_FORMAT).create()))
                .build();

        return retrofit.create(CachedFileApi.class);
    }

    /**
     * Same lazy pattern as getAppGatewayApi, but without ApplicationInterceptor or the RxJava
     * adapter. CountryInfoApi methods are therefore limited to Retrofit's built-in return types.
     */
    public static CountryInfoApi getGlobalAppApi() {
        if (globalAppApi != null) {
            return globalAppApi;
        }
        synchronized (RetrofitProvider.class) {
            if (globalAppApi != null) {
                return globalAppApi;
            }
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder
                    .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                    .writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                    .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);

            // AuthorizationInterceptor comes first here, whereas getAppGatewayApi adds it last.
            // The order decides which header changes each later interceptor sees.
            builder.addNetworkInterceptor(new AuthorizationInterceptor())
                    .addNetworkInterceptor(new IotHeaderInterceptor())
                    .addNetworkInterceptor(new CommonParamsInterceptor());

            HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    Logger.log("OkHttp", message);
                }
            });

            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addNetworkInterceptor(logging);

            builder.addNetworkInterceptor(new CurlInterceptor(new Loggable() {
                @Override
                public void log(String message) {
                    Logger.log("Ok2Curl", message);
                }
            }));


            SslHelper.applyDefaultSsl(builder);
            OkHttpClient client = builder.build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ServerSetting.url("https://global-app.iotvendor.example/"))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setDateFormat(DATE_FORMAT).create()))
                    .build();

            globalAppApi = retrofit.create(CountryInfoApi.class);

            return globalAppApi;
        }

    }

    /**
     * Same interceptor order as getGlobalAppApi, plus the RxJava adapter and a TimeoutDns resolver
     * built with DNS_TIMEOUT. It shares a base URL with getAppGatewayApi but keeps its own
     * separate client.
     */
    public static LoginApi getDnsAppApi() {
        if (dnsAppApi != null) {
            return dnsAppApi;
        }
        synchronized (RetrofitProvider.class) {
            if (dnsAppApi != null) {
                return dnsAppApi;
            }
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder
                    .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                    .writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                    .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                    .dns(new TimeoutDns(DNS_TIMEOUT));

            builder.addNetworkInterceptor(new AuthorizationInterceptor())
                    .addNetworkInterceptor(new IotHeaderInterceptor())
                    .addNetworkInterceptor(new CommonParamsInterceptor());

            HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    Logger.log("OkHttp", message);
                }
            });

            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addNetworkInterceptor(logging);

            builder.addNetworkInterceptor(new CurlInterceptor(new Loggable() {
                @Override
                public void log(String message) {
                    Logger.log("Ok2Curl", message);
                }
            }));


            SslHelper.applyDefaultSsl(builder);
            OkHttpClient client = builder.build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ServerSetting.url("https://app.iotvendor.example/"))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setDateFormat(DATE_FORMAT).create()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();

            dnsAppApi = retrofit.create(LoginApi.class);

            return dnsAppApi;
        }

    }

    /**
     * Same base URL and interceptors as getAppGatewayApi, but AuthorizationInterceptor runs before
     * CommonParamsInterceptor. It is held in its own field, so it gets a separate client.
     */
    public static CardVipApi getAppApi() {
        if (appApi != null) {
            return appApi;
        }
        synchronized (RetrofitProvider.class) {
            if (appApi != null) {
                return appApi;
            }
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder
                    .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                    .writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                    .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);

            builder.addInterceptor(new ApplicationInterceptor())
                    .addNetworkInterceptor(new IotHeaderInterceptor())
                    .addNetworkInterceptor(new RequestHeaderInterceptor())
                    .addNetworkInterceptor(new AuthorizationInterceptor())
                    .addNetworkInterceptor(new CommonParamsInterceptor());
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    Logger.log("OkHttp", message);
                }
            });

            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addNetworkInterceptor(logging);

            builder.addNetworkInterceptor(new CurlInterceptor(new Loggable() {
                @Override
                public void log(String message) {
                    Logger.log("Ok2Curl", message);
                }
            }));


            SslHelper.applyDefaultSsl(builder);
            OkHttpClient client = builder.build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ServerSetting.url("https://app.iotvendor.example/"))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setDateFormat(DATE_FORMAT).create()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();

            appApi = retrofit.create(CardVipApi.class);

            return appApi;
        }

    }

    /**
     * Matches getAppApi except for the order of the last two network interceptors and the argument
     * given to AuthorizationInterceptor.
     */
    public static PaiMovieApi getAuthAppApi() {
        if (authAppApi != null) {
            return authAppApi;
        }
        synchronized (RetrofitProvider.class) {
            if (authAppApi != null) {
                return authAppApi;
            }
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder
                    .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                    .writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                    .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);

            // AuthorizationInterceptor receives a fixed Basic authorization string here rather
            // than using its no-argument constructor.
            builder.addInterceptor(new ApplicationInterceptor())
                    .addNetworkInterceptor(new IotHeaderInterceptor())
                    .addNetworkInterceptor(new RequestHeaderInterceptor())
                    .addNetworkInterceptor(new CommonParamsInterceptor())
                    .addNetworkInterceptor(new AuthorizationInterceptor("Basic <BASIC_AUTH_CREDENTIALS>"));
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    Logger.log("OkHttp", message);
                }
            });

            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addNetworkInterceptor(logging);

            builder.addNetworkInterceptor(new CurlInterceptor(new Loggable() {
                @Override
                public void log(String message) {
                    Logger.log("Ok2Curl", message);
                }
            }));


            SslHelper.applyDefaultSsl(builder);
            OkHttpClient client = builder.build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ServerSetting.url("https://app.iotvendor.example/"))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setDateFormat(DATE_FORMAT).create()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();

            authAppApi = retrofit.create(PaiMovieApi.class);

            return authAppApi;
        }

    }


    // Callers reach the same services under these names.
    public static SkyworthApi getInstance() { return getAppGatewayApi(); }
    /**
     * These aliases forward to the cached gateway getter, so every one of them returns the same
     * object.
     */
    public static SkyworthApi getApi() { return getAppGatewayApi(); }
    public static SkyworthApi getApiService() { return getAppGatewayApi(); }
    public static SkyworthApi getService() { return getAppGatewayApi(); }
    public static SkyworthApi getUserService() { return getAppGatewayApi(); }
    public static SkyworthApi getUserApi() { return getAppGatewayApi(); }
    public static SkyworthApi getIotApi() { return getAppGatewayApi(); }
    /**
     * These forward to cached getters, so repeated calls share one client.
     */
    public static LoginApi getLoginApi() { return getDnsAppApi(); }
    public static CountryInfoApi getRegionService() { return getGlobalAppApi(); }
    /**
     * These three forward to non-caching factories, so every call builds a new OkHttpClient and
     * Retrofit.
     */
    public static CachedFileApi getDownloadService() { return getObsApi(); }
    public static AppStoreApi getUpgradeApi() { return createStoreApi(); }
    public static AppStoreApi getUpgradeService() { return createStoreApi(); }
}
