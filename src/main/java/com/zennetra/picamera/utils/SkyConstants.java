/*
 * Collects app-wide constants: the server host, build type and flavor names, client and app keys,
 * loading animation settings, time spans in milliseconds, sentinel "invalid" values, string keys
 * for passing extras and router data, and broadcast action names. Most fields are compile-time
 * constants. HOST and SKYWORTH_APP_AUTHORIZATION are computed during static initialization by
 * calling ServerSetting.url and SkyClientUtils, so those calls run the first time this class is
 * loaded and their results stay fixed for the process. getDimensionPixelSize is the only method;
 * it reads a dimension resource and shrinks it on 320 dpi screens.
 */
package com.zennetra.picamera.utils;

import com.zennetra.picamera.ServerSetting;
import android.content.Context;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.zennetra.picamera.skyhttp.SkyClientUtils;

public class SkyConstants {


    /**
     * Resolved once at class load by passing this default address to ServerSetting.url, and fixed
     * for the rest of the process.
     */
    public static final String HOST = ServerSetting.url("http://172.28.59.161:8080");

    public static final String BUILD_TYPE_RELEASE = "release";
    public static final String BUILD_TYPE_DEBUG = "debug";

    public static final String FLAVOR_ALI_DEVELOP_CHANNEL = "aliDevelopChannel";
    public static final String FLAVOR_ALI_PRODUCTION_CHANNEL = "aliProductionChannel";

    public static final String CLIENT_ID = "444";

    public static final String SIGN = "xxx";

    /**
     * 默认tanantId
     */
    public static final String SKYWORTH_TENANT_ID_CAMERA_PROJECT = "1203576217411182594";

    public static final String APP_SECERT = "YOUR_APP_SECRET";
    /**
     * Duration in milliseconds of one loading animation cycle, paired with the linear interpolator
     * below.
     */
    public static final long LOADING_ANIMATION_DURATION = 2000;
    /**
     * A single interpolator instance shared by every user of this constant.
     */
    public static final Interpolator LOADING_ANIMATION_INTERPOLATOR = new LinearInterpolator();
    /**
     * One day: 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    public static final long DATE_MILL_SECOND = 86400000L;
    /**
     * Two hours: 2 × 3600 × 1000 = 7,200,000 ms.
     */
    public static final long TWO_HOUR_MILL_SECOND = 7200000L;

    /**
     * Reads the resource's pixel size and scales it by 240/320 only when densityDpi is exactly
     * 320; other densities, including 480, return the resource value unchanged. Example: 40 px at
     * 320 dpi gives 40 × 240 / 320 = 30 px.
     */
    public static int getDimensionPixelSize(Context context, int dimension) {
        int density = context.getResources().getDisplayMetrics().densityDpi;
        int value = context.getResources().getDimensionPixelSize(dimension);
        // scale xhdpi values down to hdpi size
        if (density == 320) {
            // Multiplying before dividing keeps integer precision: 41 × 240 / 320 = 30 (9840 / 320
            // = 30.75, truncated), whereas dividing first would give 0.
            value = value * 240 / 320;
        }
        return value;
    }

    /**
     * App Key, 友盟注册的AppKey
     */
    public static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";

    // channel
    public static final String UMENG_CHANNEL = "sw02";

    /**
     * Minimum values serve as "unset" markers because they cannot clash with ordinary values such
     * as 0 or -1.
     */
    public static final long LONG_INVALID = Long.MIN_VALUE;
    public static final int INT_INVALID = Integer.MIN_VALUE;

    public static final String SKYWORTH_APP_KEY = "YOUR_APP_KEY";

    public static final String SKYWORTH_APP_KEY_SECRET = "YOUR_APP_KEY_SECRET";

    /**
     * Both inputs are compile-time constants, so their values are available here whatever the
     * declaration order; the result is computed once when the class loads.
     */
    public static final String SKYWORTH_APP_AUTHORIZATION = SkyClientUtils.northboundInterfaceAuthoritation(SkyConstants.SKYWORTH_APP_KEY, SkyConstants.SKYWORTH_APP_KEY_SECRET);

    public static final String PRODUCT_CODE_PAI_IPC = "SKY_IPC";

    public static final String SKYWORTH_PAI_KEY_SECRET = "YOUR_PAI_KEY_SECRET";

    public static final String SKYWORTH_APP_PAI_KEY = "YOUR_PAI_KEY";

    public static final String CUSTOM_APP_KEY = "YOUR_CUSTOM_APP_KEY";
    /**
     * wx AppKey
     */
    public static final String WXPAY_APP_ID = "YOUR_WXPAY_APP_ID";

    public static final String ALI_APP_KEY = "YOUR_ALI_APP_KEY";
    public static final String PRODUCT_CODE_IPC = "IPC";


    /**
     * String keys shared by sender and receiver; a value is only found when both sides use the
     * same constant.
     */
    public static final String EXTRA_PRODUCT_KEY = "extra_product_key";
    public static final String EXTRA_DEVICE_NAME = "extra_device_name";
    public static final String EXTRA_DEVICE_NICKNAME = "extra_device_nickname";
    public static final String EXTRA_WIFI_SSID = "extra_wifi_ssid";
    public static final String EXTRA_WIFI_BSSID = "extra_wifi_bssid";
    public static final String EXTRA_WIFI_PASSWORD = "extra_wifi_password";
    public static final String EXTRA_SETUP_NETWORK_TYPE = "setup_network_type";
    public static final String EXTRA_IOT_ID = "extra_iot_id";
    public static final String EXTRA_SETUP_INFO = "extra_setup_info";
    public static final String EXTRA_TIMEZONE_NAME = "extra_timezone_name";
    public static final String EXTRA_TIMEZONE_ID = "extra_timezone_id";


    public static final String EXTRA_TIMEZONE_LIST = "extra_timezone_list";
    public static final String EXTRA_MESSAGE_ID = "extra_message_id";
    public static final String EXTRA_MESSAGE_INFO = "extra_message_info";

    public static final String EXTRA_DEVICE_ID = "extra_device_id";
    public static final String EXTRA_PLAYER_BEGIN_TIME = "extra_player_begin_time";

    public static final String EXTRA_ERROR_CODE = "extra_error_code";
    public static final String EXTRA_ERROR_MSG = "extra_error_msg";

    public static final String EXTRA_ROUTER_KEY_DEVICE_INFO = "extra_device_info";
    public static final String EXTRA_ROUTER_KEY_SETTING_INFO = "extra_settings_info";
    public static final String EXTRA_ROUTER_KEY_CAMERA_POSTER_BITMAP = "extra_camera_poster_bitmap";
    public static final String EXTRA_ROUTER_KEY_PLAYER_CONFIG = "extra_player_config";
    public static final String EXTRA_ROUTER_KEY_CAMERA_INFO = "extra_camera_info";

    public static final String EXTRA_ROUTER_KEY_CAMERA_LIST = "extra_camera_list";
    public static final String EXTRA_ROUTER_PATH = "extra_router_path";
    /**
     * Written as literal action strings, which must match the platform broadcast actions exactly
     * to be received.
     */
    public static final String ACTION_WIFI_STATE_CHANGED = "android.net.wifi.WIFI_STATE_CHANGED";

    public static final String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";

    public static final String ACCOUNT_ID_COMMON = "common_id_tag";

}
