/*
 * Holds one app's identity: package, name, version code and name, and signing SHA-1. For an
 * update, it also holds the package file's name, download URL, MD5 and size. Several fields, among
 * them the signature, URL, MD5 and size, have only getters here.
 */
package com.sky.clientcommon.bean;

/**
 * One app as the update service knows it: the installed package's identity, and for an available
 * update, where its package is and how to check it.
 */
public class CommonAppInfo {
    private String packageName;
    private String name;
    /**
     * An int here, while AppUpdateParam carries its version code as a String.
     */
    private int versionCode;
    private String versionName;
    private String signatureSha1;
    private String apkName;
    private String apkCdnUrl;
    private String apkMd5;
    private long apkSize;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getSignatureSha1() {
        return signatureSha1;
    }

    public String getApkName() {
        return apkName;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public String getApkCdnUrl() {
        return apkCdnUrl;
    }

    public String getApkMd5() {
        return apkMd5;
    }

    public long getApkSize() {
        return apkSize;
    }
}
