/*
 * Declares one Retrofit GET call that looks up an app store entry by its packageName query value.
 */
package com.zennetra.picamera.skyhttp.api;

import com.zennetra.picamera.upgrade2.ApiResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AppStoreApi {

    @GET("/appstore/api/queryAppByPkgName")
    Call<ApiResponse> queryAppByPackageName(@Query("packageName")String  packageName);

}
