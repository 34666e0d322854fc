package com.zennetra.picamera.api;

import com.zennetra.picamera.api.entity.ResponseData;
import com.zennetra.picamera.api.entity.SessionInfo;
import com.zennetra.picamera.data.ApiResponse;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * NVR firmware calls of the OTA service: the version check with the device's OTA parameters, the
 * firmware query of the device info screen, and the session whose token authorises the device's
 * download.
 */
public interface ApiService {

    @GET("/otav2/nvr/checkupgrade")
    Observable<ApiResponse<ResponseData>> checkUpgrade(@QueryMap Map<String, String> params);

    @GET("/otav2/nvr/queryupgrade")
    Observable<ApiResponse<com.zennetra.picamera.ota.model.ResponseData>> queryFirmwareUpgrade(@QueryMap Map<String, String> params);

    @GET("/otav2/session")
    Observable<SessionInfo> getSession(@Query("client") String client);
}
