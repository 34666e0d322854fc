/*
 * Runs the launch screen: it routes the user to login or, once logged in, picks and shows one
 * splash ad before opening the home screen. getData either logs out, sends a user with no token to
 * login, or starts the presenter's login flow. onLoginSuccess loads the advertiser config from a
 * fresh cache or the network, then loads past ad-shown records, then checkPrivacyPolicy asks
 * AdsManager which ad platform to use. Each platform path ends in setLoadingFinished, which
 * launches HomeActivity and finishes. Any ad failure falls back to the Skyworth splash, and that
 * fallback is not counted as a shown ad.
 */
package com.zennetra.picamera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.admobiletop.adsuyi.ADSuyiSdk;
import cn.admobiletop.adsuyi.ad.ADSuyiSplashAd;
import cn.admobiletop.adsuyi.ad.data.ADSuyiAdInfo;
import cn.admobiletop.adsuyi.ad.entity.ADSuyiAdSize;
import cn.admobiletop.adsuyi.ad.entity.ADSuyiExtraParams;
import cn.admobiletop.adsuyi.ad.error.ADSuyiError;
import cn.admobiletop.adsuyi.ad.listener.ADSuyiSplashAdListener;
import cn.admobiletop.adsuyi.config.ADSuyiInitConfig;
import cn.admobiletop.adsuyi.config.CustomDeviceInfoController;

import com.bun.miitmdid.pojo.IdSupplierImpl;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.meishu.sdk.core.AdSdk;
import com.meishu.sdk.core.MSAdConfig;
import com.meishu.sdk.core.ad.splash.ISplashAd;
import com.meishu.sdk.core.ad.splash.SplashAdListener;
import com.meishu.sdk.core.ad.splash.SplashAdLoader;
import com.meishu.sdk.core.loader.AdPlatformError;
import com.meishu.sdk.core.loader.InteractionListener;
import com.sky.clientcommon.LogUtil;
import com.zennetra.picamera.ads.AdEvent;
import com.zennetra.picamera.ads.AdEventListener;
import com.zennetra.picamera.ads.AdPlatform;
import com.zennetra.picamera.ads.AdSelection;
import com.zennetra.picamera.ads.AdShownInfo;
import com.zennetra.picamera.ads.AdType;
import com.zennetra.picamera.ads.AdsManager;
import com.zennetra.picamera.ads.AdvertiserConfig;
import com.zennetra.picamera.ads.AdvertiserConfigResponse;
import com.zennetra.picamera.ads.SkyworthSplashAd;
import com.zennetra.picamera.device.AliCloudSdk;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.PicameraUtils;
import com.zennetra.picamera.utils.LoginNavigator;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SplashActivity extends BaseActivity implements SplashView {
    private static final String TAG = "SplashActivity";
    /**
     * Request code for the location permission prompt; onRequestPermissionsResult matches it
     * before loading the ADSuyi ad.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 7722;
    /**
     * Only the ADSuyi path checks these, and only on API 23 and above.
     */
    private static final String[] LOCATION_PERMISSIONS = new String[]{
        android.Manifest.permission.ACCESS_COARSE_LOCATION,
        android.Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Built in onCreate and also registered as a lifecycle observer, so it must stay a
     * SplashPresenter for the cast there to succeed.
     */
    private SplashContract presenter;
    private ADSuyiSplashAd splashAd;
    private ViewGroup splashContainer;
    /**
     * Filled by showAdSuyiSplash with each location permission not yet granted; an empty list
     * means the ad loads at once without a prompt.
     */
    private List<String> permissionsToRequest = new ArrayList<>();

    /**
     * Set through setDeviceListLoaded and passed as the timeup argument of every
     * setLoadingFinished call, so HomeActivity receives its inverse.
     */
    private volatile boolean adSkipped = false;
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Kept in a field so the event listener can call show on the same loader once AD_LOADED
     * arrives.
     */
    private SkyworthSplashAd adLoader;
    /**
     * Starts true, so a Skyworth splash chosen on purpose is counted; fallbackToSkyworthSplash
     * clears it so a fallback splash is not counted.
     */
    private boolean recordAdShown = true;
    /**
     * Guard for recordSplashShownOnce, so the count goes up at most once per activity even when
     * both skip and close callbacks fire.
     */
    private boolean splashShownRecorded = false;

    private AdsManager adsManager;
    /**
     * Records which platform was picked; onResume only acts on the meishu value.
     */
    private AdPlatform adPlatform = AdPlatform.skyworth;

    private boolean pendingFlag;
    /**
     * Handshake between the Meishu close callback and the activity lifecycle: whichever of
     * onAdClosed and onResume comes second performs the jump.
     */
    private boolean canJump = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first so the base class is set up before the layout and presenter
        // are used.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash, true);
        // The presenter must exist before getData, which calls it right away.
        presenter = new SplashPresenter(this);
        adsManager = new AdsManager();
        getLifecycle().addObserver((SplashPresenter) presenter);
        getData();
    }

    @Override
    public void finish() {
        // App is marked opened after every finish, whether the user goes to login or to home.
        super.finish();
        LogUtil.i(TAG, "splash finish");
        App.getInstance().setOpened(true);
    }

    @Override
    public void setDeviceListLoaded(boolean loaded) {
        // Stores the flag only; it is read later when the splash ends.
        adSkipped = loaded;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected void getData() {
        // Order of checks: a forced logout wins over a stored token, and no token sends the user
        // to the login screen without starting the login flow.
        boolean  forceLogout = DeviceUtils.isForceLogout(this);
        LogUtil.v(TAG, "forceLogout:" + forceLogout);
        if (forceLogout) {
            LogUtil.d(TAG, "force Logout");
            presenter.logout();
        } else {
            if (presenter.hasToken()) {
                // The SDK is initialized only once per process, before the presenter starts the
                // login flow that may use it.
                if (!PicameraUtils.isAliCloudInitialized()) {
                    AliCloudSdk.init(App.getInstance());
                }
                presenter.startLoginFlow();
            } else {
                LogUtil.d(TAG, "account not have token");
                gotoLoginPage();
            }
        }
    }

    @Override
    public void gotoLoginPage() {
        // The isFinishing check stops a second login launch if this runs after the activity has
        // already finished.
        if (!isFinishing()) {
            LoginNavigator.startLogin(this);
            finish();
        }
    }

    /**
     * Adds one to the stored daily count of a given ad type. Because no scheduler is applied, the
     * read-modify-write runs on whichever thread calls it. A JSON parse error or a storage failure
     * reaches onError, where it is only logged and nothing is saved.
     */
    public static void recordAdsShownInfo(AdType type) {
        Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> emitter) throws Exception {
                // 读取广告展示记录
                String storedJson = DeviceUtils.getAdsShownInfo(App.getInstance());
                Gson gson = new Gson();

                // Gson returns null for absent JSON, which leaves the list empty so a first record
                // is created below.
                AdShownInfo[] storedInfos = gson.fromJson(storedJson, AdShownInfo[].class);

                List<AdShownInfo> adShownInfoes = new ArrayList<>();
                if (storedInfos != null) {
                    adShownInfoes.addAll(Arrays.asList(storedInfos));
                }

                AdShownInfo lastAdShownInfo = null;
                // If several entries share the type, the last one in the list is the one updated.
                for (AdShownInfo info : adShownInfoes) {
                    if (TextUtils.equals(info.getAdType(), type.getValue())) {
                        lastAdShownInfo = info;
                    }
                }

                // 没有该类型广告的展示记录
                if (lastAdShownInfo == null) {
                    // No matching entry yet: a new SPLASH entry starts with a count of 1 and the
                    // current time, and it is appended to the list.
                    LogUtil.d(TAG, "record IS NULL");
                    lastAdShownInfo = new AdShownInfo();
                    lastAdShownInfo.setAdType(
                        AdType
                            .SPLASH
                            .getValue());
                    lastAdShownInfo.setTimes(1);
                    lastAdShownInfo.setLastShownTime(System.currentTimeMillis());
                    adShownInfoes.add(lastAdShownInfo);
                } else if (DateUtils.isToday(lastAdShownInfo.getLastShownTime())) {
                    // Shown earlier today: the count grows, for example from 2 to 3, and the
                    // timestamp moves to now.
                    LogUtil.d(TAG, "isToday");
                    lastAdShownInfo.increaseTimes();
                    lastAdShownInfo.setLastShownTime(System.currentTimeMillis());
                } else {
                    // Last shown on an earlier day: the count starts over at 1, so the stored
                    // count is per calendar day.
                    LogUtil.d(TAG, "setTimes 1");
                    lastAdShownInfo.setTimes(1);
                    lastAdShownInfo.setLastShownTime(System.currentTimeMillis());
                }

                LogUtil.i(TAG, "splash ad show times:" +
                    lastAdShownInfo.getTimes());
                // The whole list is written back, so entries of other ad types are kept unchanged.
                String adsShownJson = gson.toJson(adShownInfoes);

                DeviceUtils.saveAdsShownInfo(App.getInstance(), adsShownJson);
                emitter.onComplete();
            }
        }).subscribe(
            new Observer<Void>() {
                // The observable only completes and never emits, so these callbacks do nothing
                // beyond logging.
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(Void v) {
                    LogUtil.d(TAG,
                        "onNext:");
                }

                @Override
                public void onError(Throwable e) {
                    // Reached when the stored JSON cannot be parsed or storage throws; the count
                    // for this showing is then lost.
                    LogUtil.d(TAG,
                        "onError" +
                            "，" +
                            " recordAdsShownInfo error:" +
                            e);
                }

                @Override
                public void onComplete() {
                }
            });
    }

    @Override
    public void setLoadingFinished(boolean timeup) {
        // Common exit for every ad path and for skipped ads.
        LogUtil.i(TAG,
            "gotoCameraListPage");
        // The isFinishing guard makes repeated calls harmless: the first call launches home and
        // finishes, so later callbacks such as a skip followed by a close start nothing.
        if (!isFinishing()) {
            HomeActivity.launchWithBanner(this,
                !timeup,
                null);
            finish();
        }
    }

    @Override
    protected void initUI() {
        Log.d(TAG,
            "initUI: ");
        // splashContainer stays null until this runs, and all three ad loaders attach their views
        // to it.
        splashContainer = findViewById(R.id.splash_container);
    }

    @Override
    public void onAliIoTTokenInvalid() {
        LogUtil.d(TAG, "onAliIoTTokenInvalid");
    }

    @Override
    public void onLoginSuccess() {
        // Skyworth-only mode skips the config and history loading and shows the Skyworth splash
        // directly, with recordAdShown still true, so it is counted.
        if (PicameraUtils.useSkyworthAdOnly()) {
            showSkyworthSplash();
            return;
        }
        // Config resolution: use the cache if it is younger than the limit below, otherwise fetch
        // from the network. If the fetch fails (including a null from its map step, which RxJava 2
        // turns into an error), reuse the cache without any age check. An empty cache on that
        // error path just completes, so the flow moves on without a config set on adsManager.
        loadAdvertiserConfigFromCache()
            .filter(new Predicate<AdvertiserConfig>() {
                @Override
                public boolean test(AdvertiserConfig advertiserConfig) throws Exception {
                    long createTime = advertiserConfig.getCreateTime();
                    long nowMills = System.currentTimeMillis();
                    long cacheGenerateMills = nowMills - createTime;
                    Log.d(TAG,
                        "test: advertiserConfig cache is valid ? cache create time is " +
                            (cacheGenerateMills/ 1000));
                    // 172800000 ms is 48 hours; for example, a cache created 50 hours ago is
                    // filtered out and triggers a network request.
                    return cacheGenerateMills < 172800000L;
                }
            })
            .switchIfEmpty(requestAdvertiserConfig())
            .onErrorResumeNext(loadAdvertiserConfigFromCache())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new Observer<AdvertiserConfig>() {
                @Override
                public void onSubscribe(Disposable disposable) {
                    // Tracked in compositeDisposable so the subscription can be disposed together
                    // with the others.
                    compositeDisposable
                        .add(disposable);
                }

                @Override
                public void onNext(AdvertiserConfig advertiserConfig) {
                    Log.d(TAG, "AdvertiserConfig load success");
                    // 拿到了可以使用，但是是从缓存中读取
                    if (advertiserConfig.isFromCache()) {
                        // A cached config is used at once, while a background request refreshes
                        // the stored copy for the next launch; its result is only logged.
                        Disposable disposable = requestAdvertiserConfig()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<AdvertiserConfig>() {
                                @Override
                                public void accept(AdvertiserConfig model) throws Exception {
                                    Log.d(TAG,
                                        "requestAdvertiserConfig cache success");
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    Log.d(TAG,
                                        "update ads config cache requestAdvertiserConfig: failed");
                                    LogUtil.i(TAG, "requestAdvertiserConfig error:" +
                                        throwable);
                                    throwable.printStackTrace();
                                }
                            });

                        compositeDisposable
                            .add(disposable);
                    }
                    // Runs for both cached and fresh configs, before onComplete moves on to the
                    // shown-history step.
                    adsManager.setAdvertiserConfig(advertiserConfig);
                }

                @Override
                public void onError(Throwable throwable) {
                    // Only an error that survives the cache fallback lands here, and then the
                    // uncounted Skyworth splash is shown.
                    Log.d(TAG,
                        "get ads strategy failed , go home directly");
                    fallbackToSkyworthSplash();
                }

                @Override
                public void onComplete() {
                    // Chains the next stage: shown-history loading runs only after the config
                    // stream completes.
                    loadLastAdsShowInfo();
                }
            });
    }

    /**
     * Second stage after the config: reads the stored ad-shown records off the main thread and
     * hands them to adsManager on the main thread, then moves on to ad selection.
     */
    public void loadLastAdsShowInfo() {
        Observable.create(new ObservableOnSubscribe<List<AdShownInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<AdShownInfo>> emitter) throws Exception {
                Log.d(TAG,
                    "load Last Ads Show Info");
                String adSpn = DeviceUtils.getAdsShownInfo(SplashActivity.this);
                Gson adGson = new Gson();
                try {
                    AdShownInfo[] array = adGson.fromJson(adSpn, AdShownInfo[].class);

                    Log.d(TAG,
                            "subscribe: adsShownInfo is null : " + (array == null));

                    // Missing history becomes an empty list, so adsManager always receives a
                    // non-null list when parsing succeeds.
                    if (array != null) {
                        emitter.onNext(Arrays.asList(array));
                    } else {
                        emitter.onNext(Collections.<AdShownInfo>emptyList());
                    }
                } catch (JsonSyntaxException e) {
                    // On a parse error nothing is emitted, so adsManager keeps whatever history it
                    // already had.
                    Log.d(TAG,
                            "adsShownInfo loadFromCache:cache parse error");
                }
                // Completes in every case that returns normally, so checkPrivacyPolicy still runs
                // after a parse error.
                emitter.onComplete();
            }
        }).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new Observer<List<AdShownInfo>>() {
                @Override
                public void onSubscribe(Disposable disposable) {
                    compositeDisposable
                        .add(disposable);
                }

                @Override
                public void onNext(List<AdShownInfo> list) {
                    // Shown history is set before onComplete, so the skip and selection logic can
                    // see today's counts.
                    adsManager.setAdsShownInfo(list);
                }

                @Override
                public void onError(Throwable throwable) {
                }

                @Override
                public void onComplete() {
                    // Selection runs only after both the config and the history are in adsManager.
                    checkPrivacyPolicy();
                }
            });
    }

    /**
     * Asks adsManager whether to skip the splash, then maps the chosen platform to a loader.
     * Platforms are tried in the order admobile, skyworth, meishu, and the first match returns. A
     * null selection or an unknown platform falls through to the uncounted Skyworth fallback.
     */
    private void checkPrivacyPolicy() {
        if (!adsManager.shouldSkipAds(AdType.SPLASH)) {
            AdSelection selection = adsManager.selectAd(AdType.SPLASH);
            if (selection != null) {
                Log.d(TAG,
                    "checkPrivacyPolicy: select ads " +
                        selection.getName());

                if (AdPlatform
                    .matches(AdPlatform
                        .admobile,
                        selection.getPlatform())) {
                    // adPlatform is set before each loader starts, so onResume sees the right
                    // value during the ad.
                    adPlatform = AdPlatform.admobile;
                    initAdSuyiSdk();
                    return;
                }
                if (AdPlatform
                    .matches(AdPlatform
                        .skyworth,
                        selection.getPlatform())) {
                    adPlatform = AdPlatform.skyworth;
                    showSkyworthSplash();
                    return;
                }
                if (AdPlatform
                        .matches(AdPlatform
                                .meishu,
                                selection.getPlatform())) {
                    adPlatform = AdPlatform.meishu;
                    showMeishuSplash();
                    return;
                }
            } else {
                Log.d(TAG,
                        "checkPrivacyPolicy: No ads selected");
            }
                // Reached both when nothing was selected and when the selection matched none of
                // the three platforms.
                fallbackToSkyworthSplash();
        } else {
            Log.d(TAG,
                "checkPrivacyPolicy: skip Ads");
            // No ad is shown and no shown record is written; the app goes straight to home.
            setLoadingFinished(adSkipped);
        }
    }

    /**
     * The flag is cleared before the loader starts, so its AD_CLOSED event skips recording.
     */
    private void fallbackToSkyworthSplash() {
        recordAdShown = false;
        showSkyworthSplash();
    }

    /**
     * Configures the ADSuyi SDK with the user's personalized-ad setting and device IDs, then shows
     * its splash.
     */
    private void initAdSuyiSdk() {
        ADSuyiSdk.getInstance()
            .init(this,
                new ADSuyiInitConfig.Builder().appId("YOUR_ADSUYI_APP_ID")
                    .debug(
                        false)
                    .agreePrivacyStrategy(true)
                    .isCanUseOaid(true)
                    .isCanUseWifiState(true)
                    .isCanUseLocation(true)
                    .isCanUsePhoneState(true)
                    .filterThirdQuestion(true)
                    .setCustomDeviceInfoController(new CustomDeviceInfoController() {

                        @Override
                        public String getOaid() {
                            // The device ID helper may be unavailable; an empty string is then
                            // returned instead of null.
                            IdSupplierImpl oaidHelper = DeviceUtils.getIdSupplier(SplashActivity.this);
                            String oaid = "";
                            return oaidHelper!= null ? oaidHelper.getOAID() : oaid;
                        }

                        @Override
                        public String getVaid() {
                            IdSupplierImpl oaidHelper = DeviceUtils.getIdSupplier(SplashActivity.this);
                            String vaid = "";
                            return oaidHelper !=null ? oaidHelper.getVAID() : vaid;
                        }

                    })
                    .build());
        Log.d(TAG,
            "oaid:" +
                ADSuyiSdk
                    .getInstance()
                    .getOAID());
        // The SDK-wide personalization switch follows the stored user setting and is applied
        // before the ad is requested.
        boolean personalizedAdEnabled = DeviceUtils.isPersonalizedRecommendEnabled(this);
        LogUtil.i(TAG, "personalized recommend:" + personalizedAdEnabled);
        ADSuyiSdk.setPersonalizedAdEnabled(personalizedAdEnabled);

        // Ad loading starts only after init and the personalization setting are in place.
        showAdSuyiSplash();
    }

    /**
     * Initializes the Meishu SDK and loads a full-screen splash into splashContainer; every end of
     * the ad either falls back to Skyworth or goes home.
     */
    private void showMeishuSplash() {
        // 初始化广告SDK
        IdSupplierImpl oaidHelper = DeviceUtils.getIdSupplier(SplashActivity.this);
        // The OAID is read once here and captured by the controller below, so the SDK sees the
        // value from init time.
        final String oaid = oaidHelper!= null ? oaidHelper.getOAID() : "";
        MSAdConfig.Builder configBuilder = new MSAdConfig.Builder();
        configBuilder.appId("YOUR_MEISHU_APP_ID")
                .isTest(false)
                .enableDebug(false)
                .downloadConfirm(1)
                .enableOaid(false);
                // The custom controller is installed only when the helper exists; otherwise the
                // SDK's own OAID lookup stays disabled by enableOaid(false).
                if (oaidHelper != null) {
                    configBuilder.customController(new MSAdConfig.CustomController() {
                        @Override
                        public String getOaid() {
                            return oaid;
                        }
                    });
                }
        AdSdk.init(this, configBuilder.build());

        // Only onAdError falls back to Skyworth. Skip and time-over go home immediately, and close
        // waits on the canJump handshake. Platform and render errors are only logged.
        SplashAdListener splashAdListener = new SplashAdListener() {
            @Override
            public void onAdReady(ISplashAd ad) {
                Log.e(TAG, "onRenderSuccess: "+ ad );
                // A null ad is ignored, so no click listener is attached.
                if(ad == null) return;

                ad.setInteractionListener(new InteractionListener(){
                    @Override
                    public void onAdClicked() {
                        // Logs the name of the current method, read from a stack trace, whenever
                        // the ad is clicked.
                        Log.d(TAG, "DEMO ADEVENT " + new Throwable().getStackTrace()[0].getMethodName());
                    }
                });
            }

            @Override
            public void onAdLoaded(ISplashAd ad) {
                Log.d(TAG, "Meishu onAdLoaded");
            }

            @Override
            public void onAdError() {
                Log.d(TAG, "Meishu onAdError");
                // A Meishu error shows the uncounted Skyworth splash in place of this ad.
                fallbackToSkyworthSplash();
            }

            @Override
            public void onAdPlatformError(AdPlatformError error) {
                Log.d(TAG, "Meishu onAdPlatformError");
            }

            @Override
            public void onAdSkip(ISplashAd ad) {
                Log.d(TAG, "Meishu onAdSkip");
                // Counts the showing once, then goes home; setLoadingFinished has already finished
                // the activity before the explicit finish call.
                recordSplashShownOnce();
                setLoadingFinished(adSkipped);
                finish();
            }

            @Override
            public void onAdTimeOver(ISplashAd ad) {
                Log.d(TAG, "Meishu onAdTimeOver");
                recordSplashShownOnce();
                setLoadingFinished(adSkipped);
                finish();
            }

            @Override
            public void onAdTick(long millisUntilFinished) {
                Log.d(TAG, "Meishu onAdTick");
            }

            @Override
            public void onAdPresent(ISplashAd ad) {
                Log.d(TAG, "Meishu onAdPresent");
            }

            @Override
            public void onAdExposure() {
                Log.d(TAG, "Meishu onAdExposure");
            }

            @Override
            public void onAdClosed() {
                Log.d(TAG, "Meishu onAdClosed");
                recordSplashShownOnce();
                // Goes home now only if the activity is resumed; otherwise onResume completes the
                // jump.
                onSplashAdFinished();
            }

            @Override
            public void onAdRenderFail(String errorMessage, int errorCode) {
                Log.d(TAG, "Meishu onAdRenderFail");
            }
        };

        // The loader draws into the shared splash container and reports to the listener above.
        SplashAdLoader adLoader = new SplashAdLoader(this, splashContainer, "YOUR_MEISHU_SPLASH_POS_ID", splashAdListener, 5000);

        //设置广告位尺寸
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // The ad size is set to the full screen size in pixels before loading.
        adLoader.setAdSize(width, height);

        adLoader.loadAd();
    }

    /**
     * Loads the Skyworth splash; the loaded ad is shown, and closing, an error or having no ad all
     * lead home.
     */
    private void showSkyworthSplash() {
        adLoader = new SkyworthSplashAd(this, splashContainer);

        adLoader.setAdEventListener(new AdEventListener() {
            @Override
            public void onAdEvent(AdEvent event) {
                switch (event.getType()) {
                    case AD_LOADED:
                            // The ad is shown only after it reports that it has loaded.
                            adLoader.show();
                        break;
                    case AD_CLOSED:
                        // After recording, execution falls through on purpose into the AD_ERROR
                        // and NO_AD branch to go home.
                        if (recordAdShown) {
                            recordAdsShownInfo(AdType.SPLASH);
                        }
                        // 继续跳转首页
                    case AD_ERROR:
                    case NO_AD:
                        // Errors and an empty ad go home without recording anything.
                        setLoadingFinished(adSkipped);
                        break;
                    default:
                }
            }
        });

        // The listener must be set before load so that no event is missed.
        adLoader.load();
    }

    /**
     * Prepares the ADSuyi splash and its listener, then either loads it or first asks for any
     * missing location permissions. Every failure falls back to Skyworth, and skip or close both
     * count the showing once and go home.
     */
    private void showAdSuyiSplash() {
        // 针对6.0以上运行时动态权限的检查
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Below API 23 this is skipped, so the list stays empty and the ad loads directly.
            for (String permission : LOCATION_PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionsToRequest.add(permission);
                }
            }
        }

        // Must be created before loadSplashAd, which may run later from the permission callback.
        splashAd = new ADSuyiSplashAd(this, splashContainer);
        // 设置额外参数
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // Requests an ad sized to the full display width and height in pixels.
        ADSuyiExtraParams extraParams = new ADSuyiExtraParams.Builder().adSize(new ADSuyiAdSize(width, height - 0)).build();
        splashAd.setLocalExtraParams(extraParams);
        // 设置是否开启沉浸模式
        splashAd.setImmersive(false);
        // 设置广告监听器
        splashAd.setListener(new ADSuyiSplashAdListener() {
            @Override
            public void onAdFailed(ADSuyiError error) {
                // The error may be null; only its log line depends on it.
                if (error != null) {
                    Log.d(TAG, "onAdFailed----->" + error.toString());
                }
                // Any load failure shows the uncounted Skyworth splash instead.
                fallbackToSkyworthSplash();
            }

            @Override
            public void onAdReceive(ADSuyiAdInfo adInfo) {
                Log.d(TAG, "广告获取成功回调... ");
            }

            @Override
            public void onAdExpose(ADSuyiAdInfo adInfo) {
                Log.d(TAG, "广告展示回调，有展示回调不一定是有效曝光，如网络等情况导致上报失败");
            }

            @Override
            public void onAdClick(ADSuyiAdInfo adInfo) {
                Log.d(TAG, "广告点击回调，有点击回调不一定是有效点击，如网络等情况导致上报失败");
            }

            @Override
            public void onADTick(long millisUntilFinished) {
                Log.d(TAG, "倒计时剩余时长（单位秒）" + millisUntilFinished);
            }

            @Override
            public void onAdSkip(ADSuyiAdInfo adInfo) {
                Log.d(TAG, "广告跳过回调，不一定准确，埋点数据仅供参考... ");
                // Skip and close can both fire for one ad; recordSplashShownOnce and the
                // isFinishing guard keep the count and the navigation to one each.
                recordSplashShownOnce();
                setLoadingFinished(adSkipped);
            }

            @Override
            public void onAdClose(ADSuyiAdInfo adInfo) {
                Log.d(TAG, "广告关闭回调，需要在此进行页面跳转");
                recordSplashShownOnce();
                setLoadingFinished(adSkipped);

            }

            @Override
            public void onReward(ADSuyiAdInfo adInfo) {

            }
        });

        // 如果还有未授权的权限，则在此请求，如果都已经授权，直接加载广告
        if (!permissionsToRequest.isEmpty()) {
            // Loading is deferred until the permission dialog returns.
            ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
        } else {
            loadSplashAd();
        }
    }

    /**
     * 加载开屏广告
     */
    private void loadSplashAd() {
        // 传入广告位ID，加载广告
        splashAd.loadAd("YOUR_ADSUYI_SPLASH_POS_ID");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The ad loads whatever the user answered, since grantResults are not checked.
        if (REQUEST_CODE_PERMISSIONS == requestCode) {
            loadSplashAd();
        }
    }

    /**
     * Writes the shown record at most once per activity instance, however many end callbacks fire.
     */
    private void recordSplashShownOnce() {
        if (!splashShownRecorded) {
            splashShownRecorded = true;
            recordAdsShownInfo(AdType.SPLASH);
        }
    }

    /**
     * Goes home only on the second of two signals: the first call just arms canJump. Example: the
     * user taps the Meishu ad, so onPause sets canJump false; the close callback then sets it
     * true; when the user returns, onResume sees meishu with canJump true and calls this again,
     * which navigates.
     */
    private void onSplashAdFinished() {
        Log.d(TAG, "next: ");
        if (canJump) {
            setLoadingFinished(adSkipped);
        }
        else {
            canJump = true;
        }
    }

    /**
     * Fetches the config from the server, stamps it with the current time and saves it as the new
     * cache. Retry resubscribes up to three more times, and the 5000 ms timeout placed after it
     * limits the wait for the first item across all attempts.
     */
    Observable<AdvertiserConfig> requestAdvertiserConfig() {
        Log.d(TAG, "requestAdvertiserConfig: ");
        return RetrofitProvider.getInstance()
            .queryAdvertiserConfig()
            .retry(3)
            .timeout(5000, TimeUnit.MILLISECONDS)
            .map(new Function<AdvertiserConfigResponse, AdvertiserConfig>() {
                @Override
                public AdvertiserConfig apply(AdvertiserConfigResponse response)
                    throws Exception {

                    Log.d(TAG,
                        "queryAdvertiserConfig success");
                    // Only a 200 code is stored and returned; any other code returns null, which
                    // the stream reports as an error so callers fall back to the cache.
                    if (response.getCode() ==
                        200) {
                        AdvertiserConfig adConfig = response.getData();
                        // The create time set here is what the 48-hour freshness filter in
                        // onLoginSuccess measures against.
                        adConfig.setCreateTime(System.currentTimeMillis());
                        String advertiserConfigJson = new Gson().toJson(adConfig);
                        DeviceUtils.saveAdvertiserConfig(SplashActivity.this,
                            advertiserConfigJson);
                        return adConfig;
                    }
                    return null;
                }
            });
    }

    /**
     * Emits the stored config marked as from cache, or nothing when none is stored or it fails to
     * parse; it completes in both cases.
     */
    public Observable<AdvertiserConfig> loadAdvertiserConfigFromCache() {
        return Observable.create(new ObservableOnSubscribe<AdvertiserConfig>() {
            @Override
            public void subscribe(ObservableEmitter<AdvertiserConfig> emitter) throws Exception {
                Log.d(TAG,"advertiser loadFromCache");
                String storedJson = DeviceUtils.getAdvertiserConfig(SplashActivity.this);
                try {
                    Gson gson = new Gson();
                    AdvertiserConfig advertiserConfig = gson.fromJson(storedJson, AdvertiserConfig.class);
                    Log.d(TAG,
                        "subscribe: advertiserConfig is null : " + (advertiserConfig == null));
                    // The fromCache mark is what makes onLoginSuccess start a background refresh.
                    if (advertiserConfig != null) {
                        advertiserConfig.setFromCache(true);
                        emitter.onNext(advertiserConfig);
                    }
                } catch (JsonSyntaxException e) {
                    Log.d(TAG,
                        "advertiser loadFromCache:cache parse error");
                }
                // Completing without an item is what lets switchIfEmpty start the network request.
                emitter.onComplete();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing, for example when a clicked ad opens another screen, disarms the jump so a
        // Meishu close while away waits for onResume.
        canJump = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: " + adPlatform + " canJump = " + canJump);
        // Only the Meishu path relies on this; if the ad closed while paused, canJump is already
        // true and the jump happens on return.
        if (adPlatform == AdPlatform.meishu && canJump) {
            onSplashAdFinished();
        }
        // Armed on every resume, so a later Meishu close navigates at once.
        canJump = true;
    }
}
