/*
 * Plain holder for the app list an update response carries; the list can be null, because nothing
 * initialises it.
 */
package com.sky.clientcommon.update;

import com.sky.clientcommon.bean.CommonAppInfo;

import java.util.List;

/**
 * 升级列表信息
 */
public class AppsUpdateInfo {
    /**
     * 升级应用
     */
    private List<CommonAppInfo> appList;

    public List<CommonAppInfo> getAppList() {
        return appList;
    }

    public void setAppList(List<CommonAppInfo> appList) {
        this.appList = appList;
    }
}
