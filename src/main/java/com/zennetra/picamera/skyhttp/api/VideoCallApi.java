/*
 * Retrofit service whose four endpoints all pass their arguments as URL query parameters;
 * queryRoom returns the room as a CallResponse, and the others only the common code and message.
 */
package com.zennetra.picamera.skyhttp.api;

import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.tvtelephonecall.CallResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Video calls with TVs: call rooms and the TV friends of the account.
 */
public interface VideoCallApi {
    @GET("/videoCall/v1/room/query")
    Call<CallResponse> queryRoom(@Query("roomId") String roomId);

    /**
     * Both ids travel in the query string, not in a body, even though this is a POST.
     */
    @POST("/videoCall/v1/room/close")
    Call<BaseResponse> closeRoom(@Query("roomId") String roomId, @Query("userId") String userId);

    @POST("/videoCall/v1/friend/addTv")
    Call<BaseResponse> addTvFriend(@Query("deviceId") String deviceId);

    @POST("/videoCall/v1/device/unbind")
    Call<BaseResponse> unbindDevice(@Query("deviceId") String deviceId);
}
