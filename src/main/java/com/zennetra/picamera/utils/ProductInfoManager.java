/*
 * Looks up product info by product key through a server call and keeps each successful result in a
 * process-wide in-memory cache. retrieveProductInfo answers from the cache unless a refresh is
 * asked for. Otherwise it returns a Single that performs the request when subscribed.
 * fetchProductInfo wraps that result in an ApiResult, and getProductInfo reads the cache only
 * without ever making a request.
 */
package com.zennetra.picamera.utils;

import android.util.Log;

import com.sky.clientcommon.MLog;
import com.zennetra.picamera.api.ApiResult;
import com.zennetra.picamera.bean.ProductInfo;
import com.zennetra.picamera.newcamera.device.ProductInfoResp;
import com.zennetra.picamera.rxjava.RxResponse;
import com.zennetra.picamera.skyhttp.RetrofitInterfaceFactory;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Function;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Call;
import retrofit2.Response;

public class ProductInfoManager {
    private static final String TAG = "ProductInfoManager";

    /**
     * volatile lets the double-checked locking in getInstance hand a fully built instance to other
     * threads.
     */
    private static volatile ProductInfoManager sInstance;
    /**
     * ConcurrentHashMap rejects null keys and values, so a null productKey throws on lookup.
     */
    private Map<String,ProductInfo> productInfoCache = new ConcurrentHashMap<>();

    private ProductInfoManager() {

    }

    public static ProductInfoManager getInstance() {

        if (sInstance == null) {
            synchronized (ProductInfoManager.class) {
                if (sInstance == null) {
                    sInstance = new ProductInfoManager();
                }
            }
        }

        return sInstance;
    }


    public ProductInfo getProductInfo(String productKey){
        // Returns null for a key not fetched successfully in this process.
        return productInfoCache.get(productKey);
    }

    public Single<RxResponse<ProductInfo>> retrieveProductInfo(String productKey,boolean needRefresh) {
        ProductInfo productInfo = productInfoCache.get(productKey);
        // A cache hit returns at once without a request; code and message are not set on this
        // path.
        if(productInfo != null && !needRefresh){
            RxResponse<ProductInfo> response = new RxResponse<>();
            response.setSuccess(true);
            response.setData(productInfo);
            return Single.just(response);
        }
        // Nothing runs until subscription, and the request then blocks the subscribing thread, so
        // subscribe off the main thread. An IOException from execute reaches the subscriber as an
        // error. HTTP and body failures arrive as a success with isSuccess false.
        return Single.create(new SingleOnSubscribe<RxResponse<ProductInfo>>() {
            @Override
            public void subscribe(SingleEmitter<RxResponse<ProductInfo>> emitter) throws Exception {
                Call<ProductInfoResp> productInfoCall = RetrofitInterfaceFactory.getAutoRefreshTokenInterface().queryProductInfo(productKey);
                Response<ProductInfoResp> httpResponse = productInfoCall.execute();

                RxResponse<ProductInfo> rxResponse = new RxResponse<>();
                // The HTTP status is reported on every network path, success or failure.
                rxResponse.setCode(httpResponse.code());
                if (HttpURLConnection.HTTP_OK == httpResponse.code()) {
                    ProductInfoResp productInfoResp = httpResponse.body();
                    if (productInfoResp == null || !productInfoResp.isSuccess()) {
                        MLog.d(TAG, "retrieveProductInfo failed. productKey: " + productKey + " parse ProductInfoResp failed. body: " + productInfoResp);
                        rxResponse.setMessage("subscribe: body is null");
                        rxResponse.setSuccess(false);
                        emitter.onSuccess(rxResponse);
                        return;
                    }

                    ProductInfo productInfo = productInfoResp.getProductInfo();
                    // Only a successful body updates the cache, replacing any earlier entry for
                    // the key.
                    productInfoCache.put(productKey,productInfo);
                    rxResponse.setData(productInfo);
                    rxResponse.setSuccess(true);
                    emitter.onSuccess(rxResponse);
                } else {
                    Log.w(TAG,"retrieveProductInfo  failed productKey: " + productKey +". http response code  = " +
                            httpResponse.code() + " ,msg = " + httpResponse.message());
                    rxResponse.setMessage(httpResponse.message());
                    rxResponse.setSuccess(false);
                    emitter.onSuccess(rxResponse);
                }

            }
        });
    }

    /**
     * The product info of productKey as an ApiResult (the device name plays no part: product
     * info is per product).
     */
    public Single<ApiResult<ProductInfo>> fetchProductInfo(String productKey, String deviceName, boolean needRefresh) {
        return retrieveProductInfo(productKey, needRefresh).map(new Function<RxResponse<ProductInfo>, ApiResult<ProductInfo>>() {
            @Override
            public ApiResult<ProductInfo> apply(RxResponse<ProductInfo> response) {
                ApiResult<ProductInfo> result = new ApiResult<>();
                // Copies the four fields one to one, so a cache hit carries whatever code and
                // message RxResponse holds by default.
                result.setSuccess(response.isSuccess());
                result.setCode(response.getCode());
                result.setMessage(response.getMessage());
                result.setData(response.getData());
                return result;
            }
        });
    }
}
