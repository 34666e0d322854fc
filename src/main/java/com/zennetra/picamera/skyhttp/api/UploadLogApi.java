/*
 * Two Retrofit POST calls that each send a caller-built body, one for manual log upload and one
 * for feedback.
 */
package com.zennetra.picamera.skyhttp.api;

import com.zennetra.picamera.uploadlog.model.FeedbackResult;
import com.zennetra.picamera.uploadlog.model.UploadResult;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface UploadLogApi {
    /**
     * The deviceKey argument goes out as the sign query value alongside the body.
     */
    @POST("/monitor/api/uploadLogManually")
    Call<UploadResult> uploadLog(@Query("sign") String deviceKey, @Body() RequestBody payload);
    @POST("/monitor/api/uploadFeedback")
    Call<FeedbackResult> feedback(@Body() RequestBody payload);
}
