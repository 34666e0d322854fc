package com.sky.clientcommon.bean;

import java.util.List;

/**
 * Body of an update query: one entry per app, sent as JSON.
 */
public class AppUpdateRequestParam {
    private List<AppUpdateParam> appList;

    public AppUpdateRequestParam(List<AppUpdateParam> appList) {
        this.appList = appList;
    }

    /** The installed state of one app. */
    public static class AppUpdateParam {
        private String packageName;
        private String versionCode;
        private String signatureSha1;

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setVersionCode(String versionCode) {
            this.versionCode = versionCode;
        }

        public void setSignatureSha1(String signatureSha1) {
            this.signatureSha1 = signatureSha1;
        }
    }
}
