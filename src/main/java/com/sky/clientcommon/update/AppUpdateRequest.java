/*
 * Builds the POST request that asks the manualCheckAppsUpgrade endpoint about upgrades for a list
 * of apps. The body is a form with one field, json, holding a Gson serialization of each app's
 * package name, version code and signature SHA-1. In force mode every app reports version code 0,
 * and when the signature read from the device is empty, the one stored on the app info is used
 * instead. No URL segments or extra headers are added, since both hooks return null.
 */
package com.sky.clientcommon.update;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.google.gson.GsonBuilder;
import com.sky.clientcommon.BaseRequest;
import com.sky.clientcommon.BaseResult;
import com.sky.clientcommon.StoreBaseRequest;
import com.sky.clientcommon.bean.AppUpdateRequestParam;
import com.sky.clientcommon.bean.CommonAppInfo;
import com.sky.clientcommon.install.PackageUtils;
import com.sky.clientcommon.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class AppUpdateRequest extends StoreBaseRequest {
    private static final String TAG = "AppUpdateRequest";
    /**
     * Held by reference and read only when the body is built, so changes made before sending show
     * up in the request.
     */
    protected List<? extends CommonAppInfo> appList;
    private boolean force;

    public AppUpdateRequest(Context context, BaseResult result, List<? extends CommonAppInfo> appList) {
        this(context, result, appList, false);
    }

    public AppUpdateRequest(Context context, BaseResult result, List<? extends CommonAppInfo> appList, boolean force) {
        super(context, result);
        this.appList = appList;
        this.force = force;
    }

    @Override
    protected BaseRequest.RequestType getMethod() {
        return BaseRequest.RequestType.POST;
    }

    @Override
    protected String getRequestUrl() {
        return HttpUtils.fixDataHost("/appstore/api/manualCheckAppsUpgrade");
    }

    @Override
    protected RequestBody getPostBody() {
        String json = constructPostJson();
        return new FormBody.Builder().add("json", json).build();
    }

    /**
     * Example: an app with versionCode 12 is sent as "12" normally and as "0" in force mode. A
     * null appList throws here.
     */
    protected String constructPostJson() {
        List<AppUpdateRequestParam.AppUpdateParam> reqParams = new ArrayList<>();
        for (CommonAppInfo info : appList) {
            AppUpdateRequestParam.AppUpdateParam param = new AppUpdateRequestParam.AppUpdateParam();
            param.setPackageName(info.getPackageName());
            if (force) {
                param.setVersionCode("0");
                String sign = PackageUtils.getFingerprintSha1(context, info.getPackageName());
                if (TextUtils.isEmpty(sign)) {
                    sign = info.getSignatureSha1();
                }
                param.setSignatureSha1(sign);
            } else {
                param.setVersionCode(String.valueOf(info.getVersionCode()));
                // Without force there is no fallback, so an empty or null device signature is sent
                // as it is.
                param.setSignatureSha1(PackageUtils.getFingerprintSha1(context, info.getPackageName()));
            }

            reqParams.add(param);
        }

        AppUpdateRequestParam appParams = new AppUpdateRequestParam(reqParams);
        // serializeNulls keeps null fields in the JSON as null instead of leaving them out.
        return new GsonBuilder().serializeNulls().create().toJson(appParams);
    }

    @Override
    protected ArrayMap<String, String> appendUrlSegment() {
        return null;
    }

    @Override
    protected ArrayMap<String, String> getHeaders() {
        return null;
    }
}
