/*
 * Retrofit calls for firmware upgrade checks, returned as an RxJava Observable or Single, plus a
 * device detail lookup at a URL the caller supplies.
 */
package com.zennetra.picamera.skyhttp.api;

import com.zennetra.picamera.skyhttp.model.DeviceDetailResponse;
import com.zennetra.picamera.skyhttp.model.UpgradeResponse;

import io.reactivex.Observable;
import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * @desc OtaUpgradeApi
 */

public interface OtaUpgradeApi {

    /**
     * checkUpgrade and checkNewVersion build identical requests to /otav2/checkupgrade, with key
     * first and then param.
     */
    @GET("/otav2/checkupgrade")
    Observable<UpgradeResponse> checkUpgrade(@Query("key") String computeKey, @Query("param") String productData);
    @GET("/otav2/checkupgrade")
    Observable<UpgradeResponse> checkNewVersion(@Query("key") String computeKey, @Query("param") String productData);


    @GET()
    Observable<DeviceDetailResponse> findDeviceInfo(@Url String upgradeUrl,
                                                         @Query("snNo") String snNo);

    /** NVR子升级接口 */
    @GET("/otav2/checkupgradeNvrSubset")
    Single<UpgradeResponse> checkUpgradeNvrSubset(@Query("key") String computeKey, @Query("param") String param);


}
