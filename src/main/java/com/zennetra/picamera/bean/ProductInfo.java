/*
 * Holds a product's index metadata, which Gson reads from the index.json key, and caches
 * configuration objects that are filled later by the retrieve methods or setters; those fields
 * carry Expose with both flags false. Each retrieve method returns the cached object at once if
 * one is set. Otherwise it builds a deferred stream that, on subscribe, takes a file name from
 * IndexInfo, looks up its URL in fileUrlMap, fetches it synchronously through the cached-file API
 * and stores a good result back in the field. Callers must set indexInfo and fileUrlMap before
 * subscribing. Without them the product-detail and network-config streams emit a failed ApiResult,
 * and the UI-settings stream completes with no item.
 */
package com.zennetra.picamera.bean;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.ApiResult;
import com.zennetra.picamera.panorama.PanoramaConfig;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.skyhttp.api.CachedFileApi;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class ProductInfo {

    private static final String TAG = "ProductInfo";

    //index.json
    @SerializedName("index.json")
    private IndexInfo indexInfo;

    //文件列表(元数据json文件)与完整下载地址的映射
    @Expose(serialize = false, deserialize = false)
    private Map<String, String> fileUrlMap;

    //产品配置
    @Expose(serialize = false, deserialize = false)
    private NetworkConfig networkConfig;

    /**
     * Cached by retrieveUiDeviceSettingsConfig after a fetch returns a non-null body.
     */
    @Expose(serialize = false, deserialize = false)
    private StyleConfig uiDeviceSettingsConfig;

    /**
     * No method in this class fetches this list; only setPanoramaConfigList fills it.
     */
    @Expose(serialize = false, deserialize = false)
    private List<PanoramaConfig> panoramaConfigList;

    /**
     * Cached by retrieveProductDetail only after a fetch succeeds, and read and written through
     * synchronized accessors.
     */
    @Expose(serialize = false, deserialize = false)
    private ProductDetail productDetail;

    /**
     * Checks the cache when this method is called, not when the Single is subscribed. So two calls
     * made before any fetch finishes each return a stream that fetches on its own. A cache miss
     * returns a cold Single that repeats the fetch on every subscription until one of them
     * succeeds and stores the result.
     */
    public Single<ApiResult<ProductDetail>> retrieveProductDetail () {
        ProductDetail detail = getProductDetail();
        if (detail != null) {
            ApiResult<ProductDetail> result = new ApiResult<>();
            result.setSuccess(true);
            result.setData(detail);
            return Single.just(result);
        }
        return Single.create(new SingleOnSubscribe<ApiResult<ProductDetail>>() {
            @Override
            public void subscribe(SingleEmitter<ApiResult<ProductDetail>> emitter) throws Exception {
                CachedFileApi cachedFileApi = RetrofitProvider.getObsApi();
                // Index and map are read at subscribe time, so values set after this method
                // returns but before subscription are still used.
                IndexInfo indexInfo = getIndexInfo();
                Map<String, String> fileUrlMap = getFileUrlMap();
                ApiResult<ProductDetail> apiResult = new ApiResult<>();
                // Each failed precondition emits success false and leaves the message and data
                // unset.
                if (indexInfo == null) {
                    Logger.d(TAG, "retrieveProductDetail " + "invalid argument. indexInfo: null");
                    apiResult.setSuccess(false);
                } else if (fileUrlMap == null) {
                    Logger.d(TAG, "retrieveProductDetail " + "invalid argument. fileUrlMap: null");
                    apiResult.setSuccess(false);
                } else if (TextUtils.isEmpty(indexInfo.getMobileProductDetail())){
                    Logger.d(TAG, "retrieveProductDetail " + "invalid argument. getMobileProductDetail: null");
                    apiResult.setSuccess(false);
                } else {
                    // Turns the index's file name into its full download URL through fileUrlMap
                    // before making the request.
                    Call<ProductDetail> productDetailCall = cachedFileApi.fetchCachedInfo(fileUrlMap.get(
                            indexInfo.getMobileProductDetail()));
                    // execute blocks the subscribing thread. An IOException thrown here escapes
                    // subscribe, and RxJava passes it to onError, so a network failure ends the
                    // Single with an error instead of a failed ApiResult.
                    Response<ProductDetail> response = productDetailCall.execute();
                    // The HTTP code is recorded before the status check, so callers see it on both
                    // the success and the failure paths.
                    apiResult.setCode(response.code());
                    // Only exactly 200 counts as success, so a 204, for example, takes the failure
                    // path.
                    if (200 != response.code()) {
                        String message = "request failed. http code: " + response.code() + ", message: " + response.message();
                        Logger.d(TAG, "retrieveProductDetail " + message);
                        apiResult.setSuccess(false);
                        apiResult.setMessage(response.message());
                    } else {
                        ProductDetail detail = response.body();
                        if (detail != null) {
                            apiResult.setSuccess(true);
                            apiResult.setData(detail);
                            // Caching only on success means a failed fetch is tried again on the
                            // next subscription.
                            setProductDetail(detail);
                        } else {
                            String message = "request failed. parse productDetail failed. ";
                            Logger.d(TAG, "retrieveProductDetail " + message);
                            apiResult.setSuccess(false);
                            apiResult.setMessage(response.message());
                        }
                    }
                }
                // Every path that does not throw ends in exactly one onSuccess.
                emitter.onSuccess(apiResult);
            }
        });
    }

    /**
     * Follows the same cache-then-fetch pattern as retrieveProductDetail, but every failure branch
     * also sets the localized get_device_info_fail message, so the UI can show it directly.
     */
    public Single<ApiResult<NetworkConfig>> retrieveNetworkConfig() {
        NetworkConfig config = getNetworkConfig();
        if (config != null) {
            ApiResult<NetworkConfig> result = new ApiResult<>();
            result.setSuccess(true);
            result.setData(config);
            return Single.just(result);
        }
        return Single.create(new SingleOnSubscribe<ApiResult<NetworkConfig>>() {
            @Override
            public void subscribe(SingleEmitter<ApiResult<NetworkConfig>> emitter) throws Exception {
                CachedFileApi cachedFileApi = RetrofitProvider.getObsApi();
                IndexInfo indexInfo = getIndexInfo();
                Map<String, String> fileUrlMap = getFileUrlMap();
                ApiResult<NetworkConfig> result = new ApiResult<>();
                if (indexInfo == null) {
                    Logger.d(TAG, "retrieveNetworkConfig " + "invalid argument. indexInfo: null");
                    result.setSuccess(false);
                    // Reading the message requires the App instance to exist when the stream is
                    // subscribed.
                    result.setMessage(App.getInstance().getString(R.string.get_device_info_fail));
                } else if (fileUrlMap == null) {
                    Logger.d(TAG, "retrieveNetworkConfig " + "invalid argument. fileUrlMap: null");
                    result.setSuccess(false);
                    result.setMessage(App.getInstance().getString(R.string.get_device_info_fail));
                }  else {
                    // Uses fetchCachedResource, a different API method from the product-detail
                    // fetch. The file name from getMobileNetworkConfig is not checked for null or
                    // empty before the map lookup.
                    Call<NetworkConfig> networkCall = cachedFileApi.fetchCachedResource(fileUrlMap.get(indexInfo.getMobileNetworkConfig()));
                    Response<NetworkConfig> response = networkCall.execute();
                    result.setCode(response.code());
                    if (200 != response.code()) {
                        String message = "request failed. http code: " + response.code() + ", message: " + response.message();
                        Logger.d(TAG, "retrieveNetworkConfig " + message);
                        result.setSuccess(false);
                        result.setMessage(App.getInstance().getString(R.string.get_device_info_fail));
                    } else {
                        NetworkConfig networkConfig = response.body();
                        if (networkConfig != null) {
                            // The config is stored before the result is emitted, so a later call
                            // to this method returns it straight from the cache.
                            setNetworkConfig(networkConfig);
                            result.setSuccess(true);
                            result.setData(networkConfig);
                        } else {
                            String message = "request failed. parse productInfo failed. ";
                            Logger.d(TAG, "retrieveNetworkConfig " + message);
                            result.setSuccess(false);
                            result.setMessage(App.getInstance().getString(R.string.get_device_info_fail));
                        }
                    }
                }
                emitter.onSuccess(result);
            }
        });
    }

    /**
     * Emits at most one StyleConfig and then completes, with no ApiResult wrapper. Subscribers can
     * tell a failure only by the missing onNext. An exception from execute still reaches onError.
     */
    public Observable<StyleConfig> retrieveUiDeviceSettingsConfig() {
        StyleConfig config = getUiDeviceSettingsConfig();
        if (config != null) {
            return Observable.just(config);
        }
        return Observable.create(new ObservableOnSubscribe<StyleConfig>() {
            @Override
            public void subscribe(ObservableEmitter<StyleConfig> emitter) throws Exception {
                CachedFileApi cachedFileApi = RetrofitProvider.getObsApi();
                IndexInfo indexInfo = getIndexInfo();
                Map<String, String> fileUrlMap = getFileUrlMap();
                // Either input missing only logs and falls through to onComplete, so the stream
                // finishes empty.
                if (indexInfo == null || fileUrlMap == null) {
                    Logger.log(TAG, "subscribe: indexInfo is null OR fileUrlMap is null");
                } else {
                    Call<StyleConfig> configCall = cachedFileApi.fetchCachedObject(fileUrlMap.get(
                            indexInfo.getMobileUiDeviceSettingsConfig()));
                    // The HTTP status is not checked here. A non-null body is stored and emitted;
                    // otherwise the stream completes without emitting.
                    Response<StyleConfig> response = configCall.execute();
                    StyleConfig styleConfig = response.body();
                    if (styleConfig != null) {
                        setUiDeviceSettingsConfig(styleConfig);
                        emitter.onNext(styleConfig);
                    }
                }
                // Reached on every path that does not throw, whether or not an item was emitted.
                emitter.onComplete();
            }
        });
    }

    public Map<String, String> getFileUrlMap() {
        return fileUrlMap;
    }

    public IndexInfo getIndexInfo() {
        return indexInfo;
    }

    /**
     * Synchronized together with setNetworkConfig, so a config stored on the fetching thread is
     * visible to readers on other threads.
     */
    public synchronized  NetworkConfig getNetworkConfig() {
        return networkConfig;
    }

    public List<PanoramaConfig> getPanoramaConfigList() {
        return panoramaConfigList;
    }

    /**
     * Paired with the synchronized setProductDetail for the same cross-thread visibility as the
     * network config.
     */
    public synchronized ProductDetail getProductDetail() {
        return productDetail;
    }

    /**
     * Not synchronized, unlike the network-config and product-detail accessors, even though a
     * fetch thread writes this field.
     */
    public StyleConfig getUiDeviceSettingsConfig() {
        return uiDeviceSettingsConfig;
    }

    public void setFileUrlMap(Map<String, String> fileUrlMap) {
        this.fileUrlMap = fileUrlMap;
    }

    public void setIndexInfo(IndexInfo indexInfo) {
        this.indexInfo = indexInfo;
    }

    public synchronized void setNetworkConfig(NetworkConfig networkConfig) {
        this.networkConfig = networkConfig;
    }

    public void setPanoramaConfigList(List<PanoramaConfig> panoramaConfigList) {
        this.panoramaConfigList = panoramaConfigList;
    }

    public synchronized void setProductDetail(ProductDetail productDetail) {
        this.productDetail = productDetail;
    }

    public void setUiDeviceSettingsConfig(StyleConfig uiDeviceSettingsConfig) {
        this.uiDeviceSettingsConfig = uiDeviceSettingsConfig;
    }

    @Override
    public String toString() {
        // productDetail is not included in this string.
        return "ProductInfo{" +
                "indexInfo=" + indexInfo +
                ", fileUrlMap=" + fileUrlMap +
                ", networkConfig=" + networkConfig +
                ", uiDeviceSettingConfig=" + uiDeviceSettingsConfig +
                ", panoramaConfigList=" + panoramaConfigList +
                '}';
    }

    /**
     * Maps the keys of index.json. Each mobile_ entry is a file name used as a key into the outer
     * fileUrlMap. The camera and panorama entries are stored but not read by any retrieve method
     * here.
     */
    public static class IndexInfo {
        @SerializedName("model")
        private String model;

        @SerializedName("product_key")
        private String productKey;

        @SerializedName("ver")
        private String version;

        @SerializedName("device_type")
        private String deviceType;

        @SerializedName("mobile_ui_device_settings_config")
        private String mobileUiDeviceSettingsConfig;

        @SerializedName("mobile_panorama_config")
        private String mobilePanoramaConfig;

        @SerializedName("mobile_network_config")
        private String mobileNetworkConfig;

        @SerializedName("mobile_product_detail")
        private String mobileProductDetail;

        @SerializedName("camera_ro_config")
        private String cameraRoConfig;

        @SerializedName("camera_rw_config")
        private String cameraRwConfig;

        public String getCameraRoConfig() {
            return cameraRoConfig;
        }

        public void setCameraRoConfig(String cameraRoConfig) {
            this.cameraRoConfig = cameraRoConfig;
        }

        public String getCameraRwConfig() {
            return cameraRwConfig;
        }

        public void setCameraRwConfig(String cameraRwConfig) {
            this.cameraRwConfig = cameraRwConfig;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public String getMobileNetworkConfig() {
            return mobileNetworkConfig;
        }

        public void setMobileNetworkConfig(String mobileNetworkConfig) {
            this.mobileNetworkConfig = mobileNetworkConfig;
        }

        public String getMobilePanoramaConfig() {
            return mobilePanoramaConfig;
        }

        public void setMobilePanoramaConfig(String mobilePanoramaConfig) {
            this.mobilePanoramaConfig = mobilePanoramaConfig;
        }

        public String getMobileProductDetail() {
            return mobileProductDetail;
        }

        public void setMobileProductDetail(String mobileProductDetail) {
            this.mobileProductDetail = mobileProductDetail;
        }

        public String getMobileUiDeviceSettingsConfig() {
            return mobileUiDeviceSettingsConfig;
        }

        public void setMobileUiDeviceSettingsConfig(String mobileUiDeviceSettingsConfig) {
            this.mobileUiDeviceSettingsConfig = mobileUiDeviceSettingsConfig;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public String getProductKey() {
            return productKey;
        }

        public void setProductKey(String productKey) {
            this.productKey = productKey;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }
}
