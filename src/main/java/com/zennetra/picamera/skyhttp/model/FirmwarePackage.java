/*
 * Describes one firmware package as Gson reads it, mapping mostly lowercase JSON keys onto
 * camelCase fields through @SerializedName. Besides plain accessors, alias getters forward to the
 * package version, MD5 and URL. getDescription picks the Chinese or English release notes from the
 * default locale each time it is called. UpgradeWrapper exposes one of these under its
 * "upgradeinfo" key.
 */
package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

@SuppressWarnings({"WeakerAccess", "unused"})
public class FirmwarePackage {
    // All keys are lowercase except isPublish and storeFileName. A field may be renamed freely as
    // long as its annotation value stays the same; changing that value leaves the field at its
    // default after parsing.
    @SerializedName("allsoft")
    private String allSoft;
    @SerializedName("committime")
    private String commitTime;
    @SerializedName("currnumber")
    private String currNumber;
    @SerializedName("customerid")
    private String customerId;
    @SerializedName("devicetype")
    private String deviceType;
    // forceUpgrade, isPublish, currNumber and maxNumber are strings, not booleans or numbers, so
    // callers must parse them; nothing here interprets their values.
    @SerializedName("forceupgrade")
    private String forceUpgrade;
    @SerializedName("hardversion")
    private String hardVersion;
    // id and pkgSize are primitive longs that read as 0 when their keys are missing, so a real 0
    // cannot be told apart from an absent value.
    @SerializedName("id")
    private long id;
    @SerializedName("isPublish")
    private String isPublish;
    @SerializedName("maxnumber")
    private String maxNumber;
    @SerializedName("modifytime")
    private String modifyTime;
    @SerializedName("pkgcndesc")
    private String pkgCnDesc;
    @SerializedName("pkgendesc")
    private String pkgEnDesc;
    // pkgMd5 is stored as received; no checksum is computed or compared in this class.
    @SerializedName("pkgmd5")
    private String pkgMd5;
    @SerializedName("pkgsize")
    private long pkgSize;
    @SerializedName("pkgtype")
    private String pkgType;
    @SerializedName("pkgurl")
    private String pkgUrl;
    @SerializedName("pkgversion")
    private String pkgVersion;
    @SerializedName("releasetime")
    private String releaseTime;
    @SerializedName("storeFileName")
    private String storeFileName;

    public String getAllSoft() {
        return allSoft;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setAllSoft(String allSoft) {
        this.allSoft = allSoft;
    }

    public String getCommitTime() {
        return commitTime;
    }

    public void setPkgSize(long pkgSize) {
        this.pkgSize = pkgSize;
    }

    public void setCommitTime(String commitTime) {
        this.commitTime = commitTime;
    }

    public String getCurrNumber() {
        return currNumber;
    }

    public void setCurrNumber(String currNumber) {
        this.currNumber = currNumber;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getForceUpgrade() {
        return forceUpgrade;
    }

    public void setForceUpgrade(String forceUpgrade) {
        this.forceUpgrade = forceUpgrade;
    }

    public String getHardVersion() {
        return hardVersion;
    }

    public void setHardVersion(String hardVersion) {
        this.hardVersion = hardVersion;
    }

    public long getId() {
        return id;
    }

    public void setIsPublish(String isPublish) {
        this.isPublish = isPublish;
    }

    public String getIsPublish() {
        return isPublish;
    }

    public void setMaxNumber(String maxNumber) {
        this.maxNumber = maxNumber;
    }

    public String getMaxNumber() {
        return maxNumber;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setPkgCnDesc(String pkgCnDesc) {
        this.pkgCnDesc = pkgCnDesc;
    }

    public String getPkgCnDesc() {
        return pkgCnDesc;
    }

    public void setPkgEnDesc(String pkgEnDesc) {
        this.pkgEnDesc = pkgEnDesc;
    }

    public String getPkgEnDesc() {
        return pkgEnDesc;
    }

    public void setPkgMd5(String pkgMd5) {
        this.pkgMd5 = pkgMd5;
    }

    public String getPkgMd5() {
        return pkgMd5;
    }

    public void setPkgType(String pkgType) {
        this.pkgType = pkgType;
    }

    public long getPkgSize() {
        return pkgSize;
    }

    public void setPkgUrl(String pkgUrl) {
        this.pkgUrl = pkgUrl;
    }

    public String getPkgType() {
        return pkgType;
    }

    public void setPkgVersion(String pkgVersion) {
        this.pkgVersion = pkgVersion;
    }

    public String getPkgUrl() {
        return pkgUrl;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    public String getPkgVersion() {
        return pkgVersion;
    }

    public void setStoreFileName(String storeFileName) {
        this.storeFileName = storeFileName;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public String getStoreFileName() {
        return storeFileName;
    }

    // Names the upgrade screens read the package by.
    public String getFirmwareVersion() {
        return getPkgVersion();
    }

    // Returns the same value as getFirmwareVersion, since both forward to getPkgVersion, so
    // setting pkgVersion changes what all three return.
    public String getVersion() {
        return getPkgVersion();
    }

    public String getPackageMd5() {
        return getPkgMd5();
    }

    public String getPackageUrl() {
        return getPkgUrl();
    }

    /** Release notes in the phone's language (Chinese or English). */
    public String getDescription() {
        // Compares only language codes. A default locale of zh_CN or zh_TW has language "zh" and
        // gets pkgCnDesc, while en_US or fr_FR gets pkgEnDesc, so every non-Chinese language falls
        // back to English. The locale is read on each call, so a locale change shows without
        // parsing again. Either description may be null if its key was absent.
        return Locale.CHINESE.getLanguage().equals(Locale.getDefault().getLanguage())
                ? getPkgCnDesc() : getPkgEnDesc();
    }
}
