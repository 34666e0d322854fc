package com.aliyun.iot.aep.sdk;

// Stand-in for the IoT platform SDK (not served): keeps the application and the init settings; nothing is connected.

import android.app.Application;

public class IoTSmart {
    private static Application sApplication;
    private static InitConfig sConfig;
    private static int sDebugLevel;

    public static class PushConfig {
        public String xiaomiAppId;
        public String xiaomiAppkey;
        public String oppoAppKey;
        public String oppoAppSecret;
    }

    public static class InitConfig {
        private int regionType;
        private String productEnv;
        private boolean debug;
        private PushConfig pushConfig;

        public InitConfig setRegionType(int regionType) {
            this.regionType = regionType;
            return this;
        }

        public InitConfig setProductEnv(String productEnv) {
            this.productEnv = productEnv;
            return this;
        }

        public InitConfig setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public InitConfig setPushConfig(PushConfig pushConfig) {
            this.pushConfig = pushConfig;
            return this;
        }
    }

    public static void init(Application application, InitConfig config) {
        sApplication = application;
        sConfig = config;
    }

    public static Application getApplication() {
        return sApplication;
    }

    /**
     * In this stub the level is only stored and read nowhere, so it does not change logging as it
     * does in the SDK.
     */
    public static void setDebugLevel(int level) {
        sDebugLevel = level;
    }
}
