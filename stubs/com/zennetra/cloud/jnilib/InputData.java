package com.zennetra.cloud.jnilib;

// Stand-in for the native MQTT helper library (not served): connection settings and the data of the next call.
public class InputData {
    public String deviceKey;
    public String deviceSecret;
    public String domainName;
    public String productKey;
    public String appName;
    public String clientId;
    public int userKeepAliveInterval;

    private String crtPath;
    private String keyPath;
    private String trustStorePath;
    PublishData pubData;
    TopicInfoData subData;
    TopicInfoData unSubData;

    public void setCrtPath(String crtPath) {
        this.crtPath = crtPath;
    }

    public void setKeyPath(String keyPath) {
        this.keyPath = keyPath;
    }

    public void setTrustStorePath(String trustStorePath) {
        this.trustStorePath = trustStorePath;
    }

    public void setPubData(PublishData pubData) {
        this.pubData = pubData;
    }

    public void setSubData(TopicInfoData subData) {
        this.subData = subData;
    }

    public void setUnSubData(TopicInfoData unSubData) {
        this.unSubData = unSubData;
    }
}
