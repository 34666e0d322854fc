/*
 * Retrofit calls to the paiMovie service: device rename and unbind, a login by scanned code, and a
 * check of that login by request code.
 */
package com.zennetra.picamera.skyhttp.api;

import com.zennetra.picamera.skyhttp.BaseResponse;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PaiMovieApi {
	/**
	 * Posts to renameDevice with deviceId and newDeviceName as query values and sends no body.
	 */
	@POST("/skyworthNorthbound/v1/paiMovie/renameDevice")
	Observable<BaseResponse> getDeviceMetadata(@Query("deviceId") String deviceId,@Query("newDeviceName") String newDeviceName);
	@POST("/skyworthNorthbound/v1/paiMovie/unbindUserToDevice")
	Call<BaseResponse> unbindDevice(@Query("deviceId") String deviceId);
	@POST("/skyworthNorthbound/v1/paiMovie/scanningCodeLogin")
	Call<BaseResponse> scanCodeLogin(@Body RequestBody payload);
	/**
	 * The requestCode is the only input, sent as a query value on a GET.
	 */
	@GET("/skyworthNorthbound/v1/paiMovie/scanningCodeLoginCheck")
	Call<BaseResponse> checkTvLogin(@Query("requestCode") String requestCode);
}
