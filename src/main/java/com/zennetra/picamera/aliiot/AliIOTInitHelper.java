/*
 * Starts the IoT SDK for the application, only in the main process. onCreate derives the product
 * environment from the build flavor. It then builds an InitConfig with region type 1, debug on and
 * vendor push keys, sets the global API and bone environments and calls IoTSmart.init. After that
 * it registers the ChannelDownstreamManager listener and sets log levels for the SDK's loggers. A
 * flavor other than the two recognised ones throws before any SDK call is made.
 */
package com.zennetra.picamera.aliiot;

import android.app.Application;
import android.text.TextUtils;

import com.aliyun.alink.linksdk.alcs.coap.AlcsCoAP;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.framework.config.GlobalConfig;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.sky.clientcommon.MLog;
import com.zennetra.picamera.BuildConfig;
import com.zennetra.picamera.alichannel.ChannelDownstreamManager;

public class AliIOTInitHelper {
    private static final String TAG = AliIOTInitHelper.class.getSimpleName();

    // 小米推送和OPPO都需要去小米或者OPPO后台注册应用才会有appkey etc..
    private static final String XIAOMI_APPID = "YOUR_XIAOMI_APP_ID";
    private static final String XIAOMI_APPKEY = "YOUR_XIAOMI_APP_KEY";
    private static final String OPPO_APPKEY = "YOUR_OPPO_APP_KEY";
    private static final String OPPO_APPSECRET = "YOUR_OPPO_APP_SECRET";

    public void onCreate(AApplication application) {
        // Application.onCreate runs in every process of the app; only the main process, whose name
        // equals the package name, goes on to initialise the SDK.
        if (!application.getPackageName().equals(ThreadTools.getProcessName(application, android.os.Process.myPid()))) {
            return;
        }
        // Throws IllegalArgumentException for an unrecognised flavor, aborting onCreate before any
        // configuration is applied.
        SDKInitParams sdkInitParams = createSDKInitParams();

        IoTSmart.InitConfig initConfig = new IoTSmart.InitConfig()
                .setRegionType(1)
                // "develop"-日常环境  "preRelease"-预发环境 "production"-线上环境
                .setProductEnv(sdkInitParams.getProductEnv())
                .setDebug(true);
        MLog.d(TAG, "sdkInitParams.getProductEnv() =" + sdkInitParams.getProductEnv());
        GlobalConfig.getInstance().setApiEnv("release");
        GlobalConfig.getInstance().setBoneEnv("test");

        IoTSmart.PushConfig pushConfig = new IoTSmart.PushConfig();
        pushConfig.xiaomiAppId = XIAOMI_APPID;
        pushConfig.xiaomiAppkey = XIAOMI_APPKEY;
        pushConfig.oppoAppKey = OPPO_APPKEY;
        pushConfig.oppoAppSecret = OPPO_APPSECRET;
        initConfig.setPushConfig(pushConfig);
        // init iot sdk
        IoTSmart.init(application, initConfig);
        // The downstream listener is registered only after IoTSmart.init has run.
        ChannelDownstreamManager.getInstance().init();
        initALog(application);
    }

    // 定义初始化SDK的参数
    public static class SDKInitParams {
        private String productEnv;

        public String getProductEnv() {
            return productEnv;
        }
        public void setProductEnv(String productEnv) {
            this.productEnv = productEnv;
        }

    }

    private void initALog(Application application) {
        MLog.d(TAG, "initALog");
        ALog.setLevel((byte) 1);
        com.aliyun.alink.linksdk.tools.ALog.setLevel((byte) 1);
        // This call overrides the level 1 set two lines above on the same ALog class; the linksdk
        // tools ALog, a different class, keeps level 1.
        ALog.setLevel((byte) 2);
        IoTSmart.setDebugLevel(2);
        AlcsCoAP.setLogLevelEx(7);
    }

    public static SDKInitParams createSDKInitParams() {
        SDKInitParams params = new SDKInitParams();
        // Example: flavor "aliDevelopChannel" gives "develop", "aliProductionChannel" gives
        // "production"; anything else throws with the flavor in the message.
        if (TextUtils.equals(BuildConfig.FLAVOR, "aliDevelopChannel")) {
            params.setProductEnv("develop");
        } else if (TextUtils.equals(BuildConfig.FLAVOR, "aliProductionChannel")) {
            params.setProductEnv("production");
        } else {
            throw new IllegalArgumentException("create SDKInitParams failed. unknown flavor: [" + BuildConfig.FLAVOR + "]");
        }
        return params;
    }
}
