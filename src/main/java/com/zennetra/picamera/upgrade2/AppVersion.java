/*
 * Gson-mapped record of one published app version returned by the store API. Each @SerializedName
 * gives the JSON key; a key missing from the JSON leaves the field at its Java default (0, false
 * or null). Only some fields drive behaviour: versionCode decides whether an update exists,
 * upgradeType and minVersion choose a forced or optional dialog, and versionName and updateDesc
 * fill the dialog text. The rest are carried as plain getter/setter pairs.
 */
package com.zennetra.picamera.upgrade2;

import com.google.gson.annotations.SerializedName;

public class AppVersion {

    /**
     * The JSON "id" is the server's record id and is mapped to serverId, not to appId.
     */
    @SerializedName("id")
    private int serverId;

    /**
     * The JSON key is lowercase "appid".
     */
    @SerializedName("appid")
    private int appId;


    /**
     * Shown in the upgrade dialog title.
     */
    @SerializedName("versionName")
    private String versionName;


    /**
     * Compared against 22307. A value above it, e.g. 22308, counts as an update, while 22307 or
     * lower does not; an absent key reads as 0 and never triggers one.
     */
    @SerializedName("versionCode")
    private int versionCode;

    @SerializedName("publish")
    private int publish;


    /**
     * Shown as the hint text under the dialog title.
     */
    @SerializedName("updateDesc")
    private String updateDesc;


    @SerializedName("apkPath")
    private String apkPath;


    @SerializedName("apkUrl")
    private String apkUrl;


    /**
     * The JSON key is "apkcdnUrl", which differs in case from the field name.
     */
    @SerializedName("apkcdnUrl")
    private String apkCdnUrl;

    /**
     * An absent key reads as false.
     */
    @SerializedName("useCdnDownloadHost")
    private boolean useCdnDownloadHost;

    @SerializedName("apkSize")
    private long apkSize;


    @SerializedName("apkName")
    private String apkName;


    @SerializedName("apkMd5")
    private String apkMd5;


    @SerializedName("signatureSha1")
    private String signatureSha1;


    @SerializedName("delStatus")
    private int delStatus;


    @SerializedName("upgradeAll")
    private int upgradeAll;


    /**
     * When this is above 22307, UpgradeDialogHelper forces the upgrade even if upgradeType is not
     * 1. For example, minVersion 22400 gives a forced dialog, while 0 (absent) does not.
     */
    @SerializedName("minVersion")
    private int minVersion;


    @SerializedName("maxVersion")
    private int maxVersion;

    @SerializedName("createTime")
    private long createTime;

    @SerializedName("updateTime")
    private long updateTime;


    /**
     * These accessors sit above their field; Gson binds through the field, so their position has
     * no effect on mapping.
     */
    public int getAdFlag() {
        return adFlag;
    }

    public void setAdFlag(int adFlag) {
        this.adFlag = adFlag;
    }

    @SerializedName("adFlag")
    private int adFlag;


    /**
     * A value of 1 selects the forced dialog; any other value leaves the choice to minVersion.
     */
    @SerializedName("upgradeType")
    private int upgradeType;


    public void setApkSize(long apkSize) {
        this.apkSize = apkSize;
    }

    public void setApkMd5(String apkMd5) {
        this.apkMd5 = apkMd5;
    }

    public void setUseCdnDownloadHost(boolean useCdnDownloadHost) {
        this.useCdnDownloadHost = useCdnDownloadHost;
    }

    public String getApkMd5() {
        return apkMd5;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public String getApkName() {
        return apkName;
    }

    public void setDelStatus(int delStatus) {
        this.delStatus = delStatus;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public String getApkPath() {
        return apkPath;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public long getApkSize() {
        return apkSize;
    }

    public void setApkCdnUrl(String apkCdnUrl) {
        this.apkCdnUrl = apkCdnUrl;
    }

    public void setMaxVersion(int maxVersion) {
        this.maxVersion = maxVersion;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setSignatureSha1(String signatureSha1) {
        this.signatureSha1 = signatureSha1;
    }

    public void setMinVersion(int minVersion) {
        this.minVersion = minVersion;
    }

    public String getApkCdnUrl() {
        return apkCdnUrl;
    }

    public void setUpdateDesc(String updateDesc) {
        this.updateDesc = updateDesc;
    }

    public void setPublish(int publish) {
        this.publish = publish;
    }

    public int getAppId() {
        return appId;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setUpgradeAll(int upgradeAll) {
        this.upgradeAll = upgradeAll;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setUpgradeType(int upgradeType) {
        this.upgradeType = upgradeType;
    }

    public int getDelStatus() {
        return delStatus;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getServerId() {
        return serverId;
    }

    public int getMaxVersion() {
        return maxVersion;
    }

    public int getMinVersion() {
        return minVersion;
    }

    public int getPublish() {
        return publish;
    }

    public String getSignatureSha1() {
        return signatureSha1;
    }

    public String getUpdateDesc() {
        return updateDesc;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public int getUpgradeAll() {
        return upgradeAll;
    }

    public int getUpgradeType() {
        return upgradeType;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }


    public boolean isUseCdnDownloadHost() {
        return useCdnDownloadHost;
    }
}
