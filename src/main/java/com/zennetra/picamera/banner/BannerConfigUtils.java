/*
 * Fetches the banner configuration from the app gateway, caches it as a JSON record in
 * CacheManager, and reads it back for the splash page and for the home and my-page banners.
 * fetchBannerConfig runs the request synchronously inside the observable, so the subscriber's
 * scheduler picks the thread. On a non-null body it stores the config, only while cloud storage is
 * enabled, and emits the body. Each reader parses the newest cached record afresh on every call,
 * and handleBannerClick routes a tapped banner's action to the cloud market page.
 */
package com.zennetra.picamera.banner;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.db.CacheManager;
import com.zennetra.picamera.db.CacheRecord;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.utils.CloudStorageHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.InterruptedIOException;
import java.util.List;

import retrofit2.Response;

public class BannerConfigUtils {
    private static final String TAG = "BannerConfigUtils";

    /**
     * Scans every record under tag common_id_tag and key AllBanner and keeps the type-22307 one
     * with the largest time. Because of >=, a tie goes to the later record in list order. Returns
     * null when there is no such record or its content is empty.
     */
    public static AllBannerConfig loadAllBannerConfig() {
        CacheRecord latestRecord = null;
        long latestTime = 0;
        List<CacheRecord> cacheRecordList =
                CacheManager.getInstance().query("common_id_tag", "AllBanner");
        for (CacheRecord record : cacheRecordList) {
            // 22307 为 banner 配置的缓存类型，取时间最新的一条
            if (record.getType() == 22307 && record.getTime() >= latestTime) {
                latestTime = record.getTime();
                latestRecord = record;
            }
        }
        if (latestRecord == null || TextUtils.isEmpty(latestRecord.getContent())) {
            return null;
        }
        // A new Gson is built on each call, and malformed content makes fromJson throw to the
        // caller, since nothing here catches it.
        return new Gson().fromJson(latestRecord.getContent(), AllBannerConfig.class);
    }

    /**
     * GOTO_URL goes on only while cloud storage is enabled, GOTO_ACTIVITY is only logged, and
     * GOTO_URL or GOTO_INNER_URL then opens CloudMarketActivity with the action value as its URL.
     * NO_ACTION and unknown types do nothing. Case is ignored, and a null action type matches
     * nothing.
     */
    public static void handleBannerClick(Activity activity, BannerAction action) {
        if (AllBannerConfig.ACTION_GOTO_URL.equalsIgnoreCase(action.getActionType())) {
            if (!CloudStorageHelper.isCloudStorageEnabled()) {
                Logger.info(TAG, "cloud storage is disable, ignore jump");
                return;
            }
        } else if (AllBannerConfig.ACTION_GOTO_ACTIVITY.equalsIgnoreCase(action.getActionType())) {
            Logger.verbose(TAG, "processBannerClick: type: goto_activity");
            return;
        }
        if (AllBannerConfig.ACTION_GOTO_INNER_URL.equalsIgnoreCase(action.getActionType())
                || AllBannerConfig.ACTION_GOTO_URL.equalsIgnoreCase(action.getActionType())) {
            CloudMarketActivity.startForDeviceWithUrl(activity, null, action.getActionValue());
        }
    }

    /**
     * Replaces the cached record: the old one under common_id_tag/AllBanner is deleted before the
     * new one is inserted, so loadAllBannerConfig normally sees one candidate. A null config
     * leaves the cache untouched.
     */
    public static void saveAllBannerConfig(AllBannerConfig config) {
        Gson gson = new Gson();
        if (config != null) {
            CacheRecord jsonRecord = new CacheRecord();
            // Type and time are what loadAllBannerConfig filters and orders on; changing either
            // hides saved records from it.
            jsonRecord.setType(22307);
            jsonRecord.setTime(System.currentTimeMillis());
            jsonRecord.setIdTag("common_id_tag");
            jsonRecord.setKey("AllBanner");
            jsonRecord.setContent(gson.toJson(config));
            CacheManager.getInstance().delete("common_id_tag", "AllBanner");
            CacheManager.getInstance().insert(jsonRecord);
        }
    }

    /**
     * Each call re-reads and re-parses the cache; null means there is no cached config or no
     * splash entry.
     */
    public static BootstrapPageConfig getBootstrapPageFromDb() {
        AllBannerConfig allBannerConfig = loadAllBannerConfig();
        if (allBannerConfig == null) {
            Logger.info(TAG, "getBannerConfigFromDb: allBannerConfig is null");
            return null;
        }
        return allBannerConfig.getBootstrapPage();
    }

    /**
     * Walks config, then normalBanner, then the home-page group, and returns null at whichever
     * level is missing.
     */
    public static BannerGroup getHomePageBannerFromDb() {
        AllBannerConfig allBannerConfig = loadAllBannerConfig();
        if (allBannerConfig == null) {
            Logger.info(TAG, "getBannerConfigFromDb: allBannerConfig is null");
            return null;
        }
        NormalBannerConfig normalBannerConfig = allBannerConfig.getNormalBanner();
        if (normalBannerConfig != null) {
            return normalBannerConfig.getHomePageBanner();
        }
        Logger.info(TAG, "getBannerConfigFromDb: normalBannerConfig is null");
        return null;
    }

    /**
     * Same walk as getHomePageBannerFromDb, ending at the my-page group.
     */
    public static BannerGroup getMyPageBannerFromDb() {
        AllBannerConfig allBannerConfig = loadAllBannerConfig();
        if (allBannerConfig == null) {
            Logger.info(TAG, "getBannerConfigFromDb: allBannerConfig is null");
            return null;
        }
        NormalBannerConfig normalBannerConfig = allBannerConfig.getNormalBanner();
        if (normalBannerConfig != null) {
            return normalBannerConfig.getMyPageBanner();
        }
        Logger.info(TAG, "getBannerConfigFromDb: normalBannerConfig is null");
        return null;
    }

    /**
     * Cold observable: each subscription makes a new blocking request for the IPC banner config.
     * Other IOExceptions and runtime errors escape subscribe, and RxJava's create passes them to
     * the subscriber as onError.
     */
    public static Observable<BannerResponse> fetchBannerConfig() {
        return Observable.create(new ObservableOnSubscribe<BannerResponse>() {
            @Override
            public void subscribe(ObservableEmitter<BannerResponse> emitter) throws Exception {
                // Fallback emitted when the body is null or the call is interrupted. It carries
                // only the HTTP status code, or its default code if no response arrived.
                final BaseResponse baseResponseInfo = new BannerResponse();
                try {
                    //拉取数据
                    Response<BannerResponse> response =
                            RetrofitProvider.getAppGatewayApi().getBannerConfig("IPC").execute();
                    baseResponseInfo.setCode(response.code());
                    BannerResponse responseInfo = response.body();
                    Logger.debug(TAG, "response baseResponseInfo: " + responseInfo);
                    if (responseInfo != null) {
                        // The config is cached only while cloud storage is enabled, but the
                        // response is emitted either way.
                        if (CloudStorageHelper.isCloudStorageEnabled()) {
                            saveAllBannerConfig(responseInfo.getConfig());
                        }
                        emitter.onNext(responseInfo);
                    } else {
                        emitter.onNext((BannerResponse) baseResponseInfo);
                    }
                } catch (InterruptedIOException throwable) {
                    throwable.printStackTrace();
                    emitter.onNext((BannerResponse) baseResponseInfo);
                }
                // Completes after the single onNext on both the success path and the interrupted
                // path.
                emitter.onComplete();
            }
        });
    }
}
