package com.aliyun.iot.aep.sdk.framework.config;

// Stand-in for the IoT platform SDK (not served): holds the API and bone environment names.
public class GlobalConfig {
    private static final GlobalConfig INSTANCE = new GlobalConfig();
    /** The SDK starts in its online environment until the app picks one. */
    private String apiEnv = "release";
    private String boneEnv;

    public static GlobalConfig getInstance() {
        return INSTANCE;
    }

    public String getApiEnv() {
        return apiEnv;
    }

    public void setApiEnv(String apiEnv) {
        this.apiEnv = apiEnv;
    }

    public String getBoneEnv() {
        return boneEnv;
    }

    public void setBoneEnv(String boneEnv) {
        this.boneEnv = boneEnv;
    }
}
