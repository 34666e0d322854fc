/*
 * Retrofit interface for device VIP and cloud storage calls: a deprecated SIM card lookup, cloud
 * VIP expiry queries, and the detail and claim of a free cloud storage plan. Expiry queries parse
 * into CloudVipExpireResp, and the other calls parse into BaseResponse or SimCardResponse.
 */
package com.zennetra.picamera.skyhttp.api;


import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.model.SimCardResponse;

import com.zennetra.picamera.bean.cloudvideo.CloudVipExpireResp;

import io.reactivex.Observable;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**卡vip会员接口*/
public interface CardVipApi {

    /**
     * Returns an RxJava Observable, so the request is sent only on subscription; cid goes out as
     * deviceKey and number goes out as iccid.
     */
    @Deprecated
    @GET("/skyworthPay/v1/cardVip/getCardInfo")
    Observable<SimCardResponse> getCardInfo(@Query("deviceKey") String cid, @Query("iccid") String number);
    /**
     * The five methods on this path send identical requests with iotId as the only query value, so
     * they differ only in name.
     */
    @GET("/skyworthPay/v1/vip/vipExpireInfo4Ali")
    Call<CloudVipExpireResp> getVipExpireInfo(@Query("iotId") String iotId);
    @GET("/skyworthPay/v1/vip/vipExpireInfo4Ali")
    Call<CloudVipExpireResp> queryCloudVip(@Query("iotId") String iotId);

    /**
     * getVipExpire is overloaded: this form takes an iotId for the 4Ali path, while the
     * two-argument form queries vipExpireInfo by productCode and deviceName.
     */
    @GET("/skyworthPay/v1/vip/vipExpireInfo4Ali")
    Call<CloudVipExpireResp> getVipExpire(@Query("iotId") String iotId);

    @GET("/skyworthPay/v1/vip/vipExpireInfo4Ali")
    Call<CloudVipExpireResp> getCloudVipInfo(@Query("iotId") String iotId);

    @GET("/skyworthPay/v1/vip/vipExpireInfo4Ali")
    Call<CloudVipExpireResp> getCloudVipExpireInfo(@Query("iotId") String iotId);


    //免费流量套餐信息
    @GET("/skyworthPay/v1/aliFreeCloudStorage/detail")
    Call<BaseResponse> getFreeCloudStorageDetail(@Query("productCode") String productCode,
                                                 @Query("iotId") String iotId, @Query("deviceId") String deviceId);

    //领取免费云存储流量套餐
    @POST("/skyworthPay/v1/aliFreeCloudStorage/consume")
    Call<BaseResponse> consumeFreeCloudStorage(@Query("productCode") String productCode,
                                               @Query("iotId") String iotId, @Query("deviceId") String deviceId,
                                               @Query("enableDefaultPlan") boolean enableDefaultPlan);

    /** Cloud video package expiry of a device by product code and device name. */
    @GET("/skyworthPay/v1/vip/vipExpireInfo")
    Call<CloudVipExpireResp> getVipExpire(@Query("productCode") String productCode,
                                          @Query("deviceName") String deviceName);
}
