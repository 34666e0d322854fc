package com.zennetra.picamera.skyhttp.api;

import com.zennetra.picamera.skyhttp.model.AgreementResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * TV-side (OTT) service: the published agreements (privacy policy, service agreement) by key.
 */
public interface OttApi {
    @GET("/agreement/v1/getAgreement")
    Observable<AgreementResponse> getAgreement(@Query("agreementKey") String agreementKey);
}
