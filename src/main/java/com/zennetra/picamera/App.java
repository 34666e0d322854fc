/*
 * Application object that, in the app's main process, sets up the process-wide services that
 * activities reach through App.getInstance(). These are a fixed thread pool, the GreenDao session,
 * a global RxJava error handler, a native log watcher, a local HTTP server, and region, cache and
 * user data. onCreate runs initAppComponents, whose steps are ordered so that the executor exists
 * before the background loads that use it. onCreate then starts the cloud SDK only if the protocol
 * was already agreed (AgreeProtocolActivity starts it otherwise), and registers LifecycleLogger,
 * whose static resume and pause counters back isAppForeground. In any other process
 * initAppComponents returns early, so instance, the executor, the database session and the storage
 * monitor stay null there.
 */
package com.zennetra.picamera;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.system.ErrnoException;
import android.system.OsConstants;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.admobiletop.adsuyi.util.SuyiPackageStrategy;
import cn.beevideo.WatchLog;

import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.account.LoginUser;
import com.zennetra.picamera.account.UserEntity;
import com.zennetra.picamera.account.db.DatabaseHelper;
import com.zennetra.picamera.analytics.ActivityStateReporter;
import com.zennetra.picamera.bean.EnabledSetting;
import com.zennetra.picamera.bean.UserInfo2;
import com.zennetra.picamera.camera.PipPresenter;
import com.zennetra.picamera.database.TbDevice;
import com.zennetra.picamera.db.CacheManager;
import com.zennetra.picamera.db.CacheRecord;
import com.zennetra.picamera.device.AliCloudSdk;
import com.zennetra.picamera.greendao.database.DaoMaster;
import com.zennetra.picamera.greendao.database.DaoSession;
import com.zennetra.picamera.iot.IoTRequestUtils;
import com.zennetra.picamera.iotclient.IOTRequestUtils;
import com.zennetra.picamera.login.model.RegionInfo;
import com.zennetra.picamera.network.NetworkMonitor;
import com.zennetra.picamera.sentinel.SentinelFactory;
import com.zennetra.picamera.httpd.LocalHttpServer;
import com.zennetra.picamera.skyhttp.SessionManager;
import com.zennetra.picamera.utils.AccountUtils;
import com.zennetra.picamera.utils.AppHelper;
import com.zennetra.picamera.utils.DatePool;
import com.zennetra.picamera.utils.DeviceStore;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.LocalStore;
import com.zennetra.picamera.utils.PicameraUtils;
import com.zennetra.picamera.wxqrcode.WxQrCodeHelper;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.greendao.query.QueryBuilder;

public class App extends AApplication {
    public static final boolean DEBUG = true;
    private static final String TAG = App.class.getSimpleName();
    private static App instance;
    /**
     * The counters are static so that isAppForeground can read them without an instance. They only
     * ever grow, and only the difference between paired counts carries meaning.
     */
    public static class LifecycleLogger implements Application.ActivityLifecycleCallbacks {
        private static final String TAG = "LifecycleCallbacks";
        private static int resumedCount, pausedCount;
        private static int startedCount, stoppedCount;
        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            ++startedCount;
            Log.w(TAG, "onActivityStarted,  started:" + startedCount + ", stopped:" + stoppedCount + ", activity:" + activity.getComponentName());
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            // Example: activity A resumes, B resumes and A pauses, giving resumed 2 and paused 1,
            // so isAppForeground reports true.
            ++resumedCount;
            Log.w(TAG, "onActivityResumed, resumed: " + resumedCount + ", paused:" + pausedCount + ", activity:" + activity.getComponentName());
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
            ++pausedCount;
            Log.w(TAG, "onActivityPaused, resumed: " + resumedCount + ", paused:" + pausedCount + ", activity:" + activity.getComponentName());
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
            ++stoppedCount;
            Log.w(TAG, "onActivityStopped,  started:" + startedCount + ", stopped:" + stoppedCount + ", activity:" + activity.getComponentName());
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {}

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {}
    }

    private DatePool cache = new DatePool(10);
    private AppHelper appHelper = null;
    /**
     * Filled on the executor by initCache after construction.
     */
    private EnabledSetting dataManager = new EnabledSetting();
    /**
     * Created by initStorage, which runs only in the main process.
     */
    private NetworkMonitor storage = null;
    private LocalStore localStore = new LocalStore();
    private DeviceStore deviceStore = new DeviceStore();
    private DaoSession dbSession;
    private ExecutorService executor;
    private RegionInfo regionInfo;

    private UserInfo2 userInfo;
    private PipPresenter pipPresenter;
    /**
     * Stays -1 until initWatchLog stores the handle returned by the native watcher.
     */
    private int watchHandle = -1;

    private boolean opened = false;

    /**
     * Null until initAppComponents runs in the main process, and null for good in any other
     * process.
     */
    public static App getInstance() {
        return instance;
    }

    /**
     * Needs the dbSession opened by initDatabase. With no refresh token, an empty user id or no
     * matching row, userInfo stays null and getUserInfo tries again on its next call.
     */
    private void loadUserInfoFromDatabase() {
        LoginUser refreshToken = SessionManager.getInstance().getRefreshToken();
        if (refreshToken != null && !TextUtils.isEmpty(refreshToken.getUserId())) {
            UserEntity tbUser = App.getInstance().getDbSession().getUserDao().load(refreshToken.getUserId());
            if (tbUser != null) {
                userInfo = new UserInfo2(tbUser);
            } else {
                Logger.info(TAG, "loadUserInfoFromDatabase, tb user is null");
            }
        } else {
            Logger.warn(TAG, "refreshToken.getUserId() is null:" + refreshToken);
        }
    }
    /**
     * Writes two info lines to the Android log: fixed build constants with the device's Build
     * fields, then fixed build metadata.
     */
    private void logDeviceInfo() {
        String model = Build.MODEL, product = Build.PRODUCT, fingerprint = Build.FINGERPRINT,
                hardware = Build.HARDWARE, manufacturer = Build.MANUFACTURER,
                release = Build.VERSION.RELEASE;
        int sdk = Build.VERSION.SDK_INT;
        Log.i(TAG, "PiCamera package: com.zennetra.picamera" +
                ", versionCode: 22307" +
                ", versionName: 2.23.07" +
                ", buildType: release" +
                ", flavor: aliProductionChannel" +
                ", buildTime: 2023-04-24 09:59:41 \u4e0a\u5348" +
                ", os model: " + model +
                ", os product: " + product +
                ", os fingerprint: " + fingerprint +
                ", os hardware: " + hardware +
                ", os manufacturer: " + manufacturer +
                ", os sdk level: " + sdk +
                ", os release: " + release);

        Log.i(TAG, "branch: refs/heads/master" +
                ", commit sha1: a2feec710cb6c28a35b3f874e0c295d665e5b15d" +
                ", commit message: \u3010\u4fee\u6539\u529f\u80fd-\u6d88\u8d39\u6444\u50cf\u5934IPC-app\u7ec8\u7aef\u3011;1\u3001\u53bb\u6389\u5c0f\u7c73\u5e94\u7528\u5546\u5e97\u68c0\u6d4b\u51fa\u7684\u5f00\u673a\u81ea\u542f\u52a8\u5e7f\u64ad\u63a5\u6536\u5668\u5b9a\u4e49\u7684Action;2\u3001\u4fee\u6539\u7248\u672c\u53f7v2.23.06 -> v2.23.07;\u3010\u5f71\u54cd\u8303\u56f4\u3011\u63a8\u9001;" +
                ", commit time: 2023-04-24 09:59:15");
    }

    private void initDataStore() {
        SentinelFactory.runChecks();
    }
    /**
     * Submits to the executor, so createThreadPool must already have run.
     */
    private void preloadWxQrCode(){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                WxQrCodeHelper.preload(getApplicationContext());
            }
        });
    }
    public static int getChannelId() {
        return 2;
    }
    private void initPlatformSdk() {
        appHelper = new AppHelper(this);
        appHelper.init();
    }

    private void createThreadPool() {
        // Uses at least 4 threads, otherwise twice the core count: 2 cores give 4 and 8 cores give
        // 16. The pool is fixed, so extra tasks wait in its queue.
        int maximumPoolSize = Math.max(4, Runtime.getRuntime().availableProcessors() * 2);
        Logger.info(TAG, "maximumPoolSize:" + maximumPoolSize);
        executor = Executors.newFixedThreadPool(maximumPoolSize);
    }
    private void initDatabase() {
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        String processName = ThreadTools.getProcessName(this, myPid);
        // Returns without opening a session when the process name differs from getPackageName(),
        // which depends on the flag set by initAdModule. dbSession then stays null.
        if (!mainProcessName.equals(processName)) {
            return;
        }
        DatabaseHelper helper = new DatabaseHelper(this, "camera.db");
        SQLiteDatabase db = helper.getWritableDatabase();
        dbSession = new DaoMaster(db).newSession();
        Logger.debug(TAG, "GreenDao: log = false");
        // Turns off GreenDao's SQL and parameter logging for every query builder.
        QueryBuilder.LOG_SQL = false;
        QueryBuilder.LOG_VALUES = false;
    }
    private void startLocalHttpServer() {
        // A separate named thread keeps the server start from blocking onCreate.
        Thread thread = new Thread() {
            @Override
            public void run() {
                LocalHttpServer.getInstance().start();
            }
        };
        thread.setName("initLocalHttpServer");
        thread.start();
    }

    private void initEmpty(){}

    /**
     * Detects the optional ad library by loading one of its classes. The result is saved with
     * LoginFlag and from then on decides which name getPackageName returns.
     */
    private void initAdModule() {
        boolean supportAD = true;
        try {
            Class.forName("cn.admobiletop.adsuyi.ADSuyiSdk");
        } catch (ClassNotFoundException e) {
            Logger.info(TAG, "not found third part AD");
            supportAD = false;
            e.printStackTrace();
        }
        Logger.info(TAG, "initModuleCapacity, support AD:" + supportAD);
        LoginFlag.setFlag(supportAD);
    }
    private void initStorage() {
        storage = new NetworkMonitor(this);
    }

    private void initCache() {
        // Runs on the executor. App.getInstance() is already set here because initAppComponents
        // assigns instance before calling this.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                dataManager.load(App.getInstance());
            }
        });
    }
    private void loadRegionInfo() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                RegionInfo regionInfo = null;
                // Only the first cached record is read.
                List<CacheRecord> cacheRecords =  CacheManager.getInstance().query("common_id_tag", "regionInfo");
                if(cacheRecords !=null && !cacheRecords.isEmpty()) {
                    String regionInfoStr = cacheRecords.get(0).getContent();
                    Gson gson = new Gson();
                    try {
                        regionInfo = gson.fromJson(regionInfoStr, RegionInfo.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                } else {
                    regionInfo = AccountUtils.getDefaultRegionInfo();
                }
                // Set from an executor thread, so getRegionInfo can return null until this runs.
                setRegionInfo(regionInfo);
            }
        });
    }
    private void initRxErrorHandler() {
        // The throwable itself is matched only as UndeliverableException; otherwise getCause() is
        // matched. Matched network and interrupt
        // errors are logged and, outside test mode, reported instead of crashing.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // A null throwable is reported as a plain message instead of being rethrown.
                if (throwable == null) {
                    Logger.info(TAG, "RxJavaPlugins.setErrorHandler accept, throwable: null");
                    if (PicameraUtils.isTestMode()){
                        return;
                    }
                    ActivityStateReporter.reportMessage(App.getInstance(), "RxJavaPlugins.setErrorHandler accept, throwable: null");
                    return;
                } else if(throwable instanceof UndeliverableException || throwable.getCause() instanceof UndeliverableException) {
                    Logger.info(TAG, "RxJavaPlugins.setErrorHandler accept, UndeliverableException. message: " + throwable.getMessage());
                    String message = "consumed Exception of UndeliverableException. origin message [" + throwable.getMessage() + "]";
                    if (PicameraUtils.isTestMode()){
                        return;
                    }
                    ActivityStateReporter.reportException(App.getInstance(), new Throwable(message, throwable));
                    return;
                } else if (throwable.getCause() instanceof SocketTimeoutException) {
                    Logger.info(TAG, "RxJavaPlugins.setErrorHandler accept, java.net.SocketTimeoutException. message: " + throwable.getMessage());
                    String message = "consumed Exception of java.net.SocketTimeoutException. origin message [" + throwable.getMessage() + "]";
                    if (PicameraUtils.isTestMode()){
                        return;
                    }
                    ActivityStateReporter.reportException(App.getInstance(), new Throwable(message, throwable));
                    return;
                } else if (throwable.getCause() instanceof InterruptedIOException) {
                    Logger.info(TAG, "RxJavaPlugins.setErrorHandler accept, InterruptedIOException. message: " + throwable.getMessage());
                    String message = "consumed Exception of InterruptedIOException. origin message [" + throwable.getMessage() + "]";
                    if (PicameraUtils.isTestMode()){
                        return;
                    }
                    ActivityStateReporter.reportException(App.getInstance(), new Throwable(message, throwable));
                    return;
                } else if (throwable.getCause() instanceof InterruptedException) {
                    Logger.info(TAG, "RxJavaPlugins.setErrorHandler accept, InterruptedException. message: " + throwable.getMessage());
                    String message = "consumed Exception of InterruptedException. origin message [" + throwable.getMessage() + "]";
                    if (PicameraUtils.isTestMode()){
                        return;
                    }
                    ActivityStateReporter.reportException(App.getInstance(), new Throwable(message, throwable));
                    return;
                } else if (throwable.getCause() instanceof UnknownHostException) {
                    Logger.info(TAG, "RxJavaPlugins.setErrorHandler accept, UnknownHostException. message: " + throwable.getMessage());
                    String message = "consumed Exception of UnknownHostException. origin message [" + throwable.getMessage() + "]";
                    if (PicameraUtils.isTestMode()){
                        return;
                    }
                    ActivityStateReporter.reportException(App.getInstance(), new Throwable(message, throwable));
                    return;
                } else if (throwable.getCause() instanceof ErrnoException) {
                    Logger.info(TAG, "RxJavaPlugins.setErrorHandler accept, ErrnoException. message: " + throwable.getMessage());
                    ErrnoException errnoException = (ErrnoException) throwable.getCause();
                    // Only the ENETUNREACH errno is dropped, and without a report. Any other
                    // ErrnoException falls through to the rethrow below.
                    if (TextUtils.equals(OsConstants.errnoName(errnoException.errno), "ENETUNREACH")) {
                        return;
                    }
                }
                String message = "UNCONSUMED Exception of UndeliverableException. origin message [" + throwable.getMessage() + "]";
                // An exception thrown from the handler is passed by RxJava to the thread's
                // uncaught exception handler, so unmatched errors are not silently consumed.
                throw new Exception(message, throwable);
            }
        });
    }
    private void initWatchLog() {
        String path = WatchLog.getLogPath(this);
        // The last size is a long because 2400 * 1024 * 1024 = 2,516,582,400 exceeds
        // Integer.MAX_VALUE (2,147,483,647). The first size, 12 * 1024 * 1024 = 12,582,912, fits
        // in an int.
        watchHandle = WatchLog.native_watch(path, "picamera", 12 * 1024 * 1024, 2400L * 1024 * 1024);
    }
    private void initAppComponents(){
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        String processName = ThreadTools.getProcessName(this, myPid);
        // Secondary processes stop here, so none of the services below are created in them.
        if(!mainProcessName.equals(processName)){
            return;
        }
        // Set first because the background tasks started below read App.getInstance().
        instance = this;
        initAdModule();
        initStorage();
        initWatchLog();
        logDeviceInfo();
        initRxErrorHandler();
        // Must come before initCache, loadRegionInfo and preloadWxQrCode, which all submit work to
        // the executor.
        createThreadPool();
        initEmpty();
        initDatabase();
        initCache();
        IoTRequestUtils.init();
        IOTRequestUtils.init();
        initPlatformSdk();
        startLocalHttpServer();
        loadRegionInfo();
        preloadWxQrCode();
        if (!PicameraUtils.isTestMode()) {
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
        }
    }
    public static boolean isAppForeground(){
        // True while more resumes than pauses have been counted, that is, while some activity is
        // resumed.
        return LifecycleLogger.resumedCount > LifecycleLogger.pausedCount;
    }
    @NonNull
    public DeviceStore getDeviceStore() {
        return deviceStore;
    }
    public void setUserInfo(UserInfo2 userInfo) {
        this.userInfo = userInfo;
    }
    public void setRegionInfo(RegionInfo regionInfo) {
        this.regionInfo = regionInfo;
    }
    public void setOpened(boolean opened) {
        this.opened = opened;
    }
    public DaoSession getDbSession() {
        return dbSession;
    }
    public AppHelper getAppHelper() {
        return appHelper;
    }
    /** The cover type a newly stored camera starts with: its last frame. */
    public static int getPosterDefaultCoverType() {
        return TbDevice.COVER_TYPE_LAST_FRAME;
    }
    /** Creates the picture-in-picture presenter on first use and keeps it. */
    public PipPresenter getPipPresenter(Context context) {
        // Each call asks PipPresenter.getInstance again and overwrites the field. The no-argument
        // getter returns whatever the last call stored, or null before any call.
        pipPresenter = PipPresenter.getInstance(context);
        return pipPresenter;
    }
    public PipPresenter getPipPresenter() {
        return pipPresenter;
    }
    public boolean isPipShowing() {
        // Returns false until getPipPresenter(Context) has stored a presenter.
        return pipPresenter != null && pipPresenter.isShowing();
    }
    public void hidePip() {
        if (pipPresenter != null) {
            pipPresenter.hidePIP();
        }
    }
    public DatePool getCache() {
        return cache;
    }
    public ExecutorService getExecutor() {
        return executor;
    }
    public LocalStore getLocalStore() {
        return localStore;
    }
    @NonNull
    public NetworkMonitor getStorage() {
        return storage;
    }
    public EnabledSetting getDataManager() {
        return dataManager;
    }

    @Override
    public String getPackageName() {
        // The flag is set by initAdModule. When the ad library is present, the name comes from
        // SuyiPackageStrategy, and that name is also what the main-process check in initDatabase
        // compares against.
        if(LoginFlag.getFlag()){
            return SuyiPackageStrategy.getSuyiPackageName(this);
        }else {
            return super.getPackageName();
        }
    }
    public RegionInfo getRegionInfo() {
        return regionInfo;
    }
    public synchronized UserInfo2 getUserInfo() {
        // The method is synchronized, so concurrent first calls load from the database one at a
        // time. A null result is retried on every later call.
        if (userInfo == null) {
            loadUserInfoFromDatabase();
        }
        return userInfo;
    }
    public boolean isOpened() {
        return opened;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.setDebuggable(true);
        initAppComponents();
        // Without a stored agreement, the SDK is not started until the user agrees in
        // AgreeProtocolActivity.
        if (PicameraUtils.isTestMode() || DeviceUtils.isProtocolAgreed(this)) {
            AliCloudSdk.init(this);
        }
        // Lies outside initAppComponents, so SentinelFactory's checks run in every process, after
        // the SDK step.
        initDataStore();
        // Registered last, so the resume and pause counts start only after startup work is done.
        registerActivityLifecycleCallbacks(new LifecycleLogger());
    }
}
