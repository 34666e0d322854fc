package com.zennetra.picamera.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BuildConfig;
import com.zennetra.picamera.db.CacheRecord;
import com.zennetra.picamera.login.model.RegionInfo;

/**
 * Account settings kept on the phone: the chosen region (in the content cache, where the app
 * reads it at start), the phone's country calling code and the server environment.
 */
public class AccountUtils {
    private static final String PREF_NAME = "account_utils";
    private static final String KEY_PHONE_CODE = "phone_code";
    private static final String KEY_ENVIRONMENT = "environment";
    private static final String CACHE_ID_TAG = "common_id_tag";
    private static final String CACHE_KEY_REGION = "regionInfo";
    private static final String DEFAULT_PHONE_CODE = "86";

    private static SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void savePhoneCode(String phoneCode) {
        prefs().edit().putString(KEY_PHONE_CODE, phoneCode).apply();
    }

    public static void setEnvironment(String environment) {
        prefs().edit().putString(KEY_ENVIRONMENT, environment).apply();
    }

    /** Keeps the region as the single region record of the content cache. */
    public static void saveRegionInfo(RegionInfo regionInfo) {
        CacheManager.getInstance().delete(CACHE_ID_TAG, CACHE_KEY_REGION);
        if (regionInfo == null) {
            return;
        }
        CacheRecord record = new CacheRecord();
        record.setAppId(BuildConfig.VERSION_CODE);
        record.setTimestamp(System.currentTimeMillis());
        record.setIdTag(CACHE_ID_TAG);
        record.setKey(CACHE_KEY_REGION);
        record.setContent(new Gson().toJson(regionInfo));
        CacheManager.getInstance().insert(record);
    }

    /** The region of this build's home country (mainland China, calling code 86). */
    public static RegionInfo getDefaultRegionInfo() {
        RegionInfo regionInfo = new RegionInfo();
        regionInfo.setPhoneCode(DEFAULT_PHONE_CODE);
        regionInfo.setDomainAbbreviation("CN");
        regionInfo.setCountryName("China");
        regionInfo.setLanguage("zh");
        return regionInfo;
    }
}
