package com.zennetra.picamera.store;

import com.sky.clientcommon.bean.CommonAppInfo;

/**
 * What downloading an app's package needs: where it is, the file name to save it under, and the
 * checksum and size to verify it with.
 */
public class DownloadAppInfo {
    private final String apkCdnUrl;
    private final String apkName;
    private final String apkMd5;
    private final long apkSize;

    public DownloadAppInfo(CommonAppInfo appInfo) {
        this.apkCdnUrl = appInfo.getApkCdnUrl();
        this.apkName = appInfo.getApkName();
        this.apkMd5 = appInfo.getApkMd5();
        this.apkSize = appInfo.getApkSize();
    }

    public String getApkCdnUrl() {
        return apkCdnUrl;
    }

    public String getApkName() {
        return apkName;
    }

    public String getApkMd5() {
        return apkMd5;
    }

    public long getApkSize() {
        return apkSize;
    }
}
