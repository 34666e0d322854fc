/*
 * Holds the parsed body of an app update response: parseJsonResponse stores it and reports success
 * only for a non-null body, and getAppsUpdateInfo returns it afterwards.
 */
package com.sky.clientcommon.update;

import android.content.Context;

import com.sky.clientcommon.BaseJsonResult;

public class AppUpdateResult extends BaseJsonResult<AppsUpdateInfo> {
    private AppsUpdateInfo appsUpdateInfo;

    public AppUpdateResult(Context context) {
        super(context);
    }

    @Override
    protected boolean parseJsonResponse(AppsUpdateInfo response) {
        appsUpdateInfo = response;
        return appsUpdateInfo != null;
    }

    public AppsUpdateInfo getAppsUpdateInfo() {
        return appsUpdateInfo;
    }
}
