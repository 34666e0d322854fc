/*
 * Retrofit calls whose full target URL is passed in at call time through @Url. Streamed methods
 * hand back a raw ResponseBody that the caller must read and close, while the other methods parse
 * JSON into config models.
 */
package com.zennetra.picamera.skyhttp.api;

import com.zennetra.picamera.bean.NetworkConfig;
import com.zennetra.picamera.bean.ProductDetail;
import com.zennetra.picamera.bean.StyleConfig;
import com.zennetra.picamera.panorama.PanoramaConfig;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface CachedFileApi {

    /**
     * Retrofit leaves the If-None-Match header out when etag is null, so a first download sends no
     * validator; with a stored ETag the server may answer 304 with an empty body.
     */
    @GET
    @Streaming
    Call<ResponseBody> downloadWithEtag(@Url String fileUrl, @Header("If-None-Match") String etag);

    /**
     * This request header lets an OkHttp cache, if one is installed, serve a stored response up to
     * 3600 seconds (one hour) old.
     */
    @GET
    @Headers({"Cache-Control: public, max-age=3600"})
    Call<ProductDetail> fetchCachedInfo(@Url String infoUrl);

    @GET
    @Headers({"Cache-Control: public, max-age=3600"})
    Call<NetworkConfig> fetchCachedResource(@Url String resourceUrl);

    @GET
    @Streaming
    Call<ResponseBody> downloadFile(@Url String binaryUrl);
    @GET
    @Streaming
    Call<ResponseBody> download(@Url String binaryUrl);


    @GET
    @Headers({"Cache-Control: public, max-age=3600"})
    Call<List<PanoramaConfig>> fetchCachedList(@Url String endpoint, @Header("If-None-Match") String etagValue);

    @GET
    @Headers({"Cache-Control: public, max-age=3600"})
    Call<StyleConfig> fetchCachedObject(@Url String objectUrl);
}
