package com.zennetra.picamera.mine.pay;

import com.google.gson.annotations.SerializedName;

/**
 * Gson fills these fields from the payment configuration JSON by the key on each field, with no
 * checks; a missing key leaves a string null and a number at zero.
 */
public class WxPayConfig {

    /**
     * The JSON key "id" lands in configId, so code and JSON use different names for it.
     */
    @SerializedName("id")
    private int configId;

    /**
     * Kept as a long, unlike the int configId.
     */
    @SerializedName("devTenantId")
    private long devTenantId;

    @SerializedName("appKey")
    private String appKey;

    /**
     * Both timestamps stay raw strings and are never parsed here.
     */
    @SerializedName("createTime")
    private String createTime;

    /**
     * Stored as given; nothing here applies the prefix to any number.
     */
    @SerializedName("numPrefix")
    private String numPrefix;

    @SerializedName("updateTime")
    private String updateTime;

    /**
     * The weChat fields are plain strings copied straight from the JSON.
     */
    @SerializedName("weChatAppId")
    private String weChatAppId;

    @SerializedName("weChatAppSecret")
    private String weChatAppSecret;

    /**
     * Separate from appKey; each maps to its own JSON key.
     */
    @SerializedName("weChatMchAppKey")
    private String weChatMchAppKey;

    @SerializedName("weChatMchCertPassword")
    private String weChatMchCertPassword;

    /**
     * A path string only; no file is opened here.
     */
    @SerializedName("weChatMchCertPath")
    private String weChatMchCertPath;

    @SerializedName("weChatMchId")
    private String weChatMchId;

    @SerializedName("weChatMchSerialNo")
    private String weChatMchSerialNo;

    /**
     * Getters and setters only read and write fields, so values set in code and by Gson are
     * interchangeable.
     */
    public String getAppKey() {
        return appKey;
    }

    public void setConfigId(int id) {
        configId = id;
    }

    public void setDevTenantId(long tenantId) {
        this.devTenantId = tenantId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public long getDevTenantId() {
        return devTenantId;
    }

    public void setNumPrefix(String numPrefix) {
        this.numPrefix = numPrefix;
    }

    public int getConfigId() {
        return configId;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getNumPrefix() {
        return numPrefix;
    }

    public void setWeChatAppId(String weChatAppId) {
        this.weChatAppId = weChatAppId;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setWeChatAppSecret(String weChatAppSecret) {
        this.weChatAppSecret = weChatAppSecret;
    }

    public String getWeChatAppId() {
        return weChatAppId;
    }

    public void setWeChatMchAppKey(String weChatMchAppKey) {
        this.weChatMchAppKey = weChatMchAppKey;
    }

    public String getWeChatAppSecret() {
        return weChatAppSecret;
    }

    public void setWeChatMchCertPassword(String weChatMchCertPassword) {
        this.weChatMchCertPassword = weChatMchCertPassword;
    }

    public String getWeChatMchAppKey() {
        return weChatMchAppKey;
    }

    public void setWeChatMchCertPath(String weChatMchCertPath) {
        this.weChatMchCertPath = weChatMchCertPath;
    }

    public String getWeChatMchCertPassword() {
        return weChatMchCertPassword;
    }

    public void setWeChatMchId(String weChatMchId) {
        this.weChatMchId = weChatMchId;
    }

    public String getWeChatMchCertPath() {
        return weChatMchCertPath;
    }

    public void setWeChatMchSerialNo(String weChatMchSerialNo) {
        this.weChatMchSerialNo = weChatMchSerialNo;
    }

    public String getWeChatMchId() {
        return weChatMchId;
    }

    public String getWeChatMchSerialNo() {
        return weChatMchSerialNo;
    }

    public String getCreateTime() {
        return createTime;
    }
}
