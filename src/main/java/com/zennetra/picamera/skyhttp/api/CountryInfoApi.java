/*
 * Single parameterless GET that fetches the configured country list as a RegionListResponse.
 */
package com.zennetra.picamera.skyhttp.api;

import com.zennetra.picamera.login.model.RegionListResponse;

import retrofit2.Call;
import retrofit2.http.GET;

public interface CountryInfoApi {

    @GET("/skyworthUser/v1/countryInfoConfig/list")
    Call<RegionListResponse> getRegionList();

}
