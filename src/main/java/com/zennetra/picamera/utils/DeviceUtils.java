/*
 * Stores per-install flags and strings in one private preferences file named by PREF_NAME, opened
 * through the application context on each call. Every setter writes with apply(), so later reads
 * in this process see the value at once while the disk write runs in the background. Phone numbers
 * are not kept in this file: each account read and savePhone go through SharedPreferenceManager,
 * and getLastPhoneNo, getPhoneNumber and getAccount all return the same value. The advertising ids
 * are saved as five keys in one edit and rebuilt together by getIdSupplier. Keys never written
 * read back as false or an empty string, except ad recommendation, which reads back as true.
 */
package com.zennetra.picamera.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.bun.miitmdid.pojo.IdSupplierImpl;

/**
 * Per-install values kept in shared preferences: protocol consent and versions, login phone,
 * push client id, ad settings and the advertising ids.
 */
public class DeviceUtils {
    /**
     * All keys below live in this one file; renaming it or any key leaves the values that installs
     * already saved unread.
     */
    private static final String PREF_NAME = "device_utils";
    private static final String KEY_PROTOCOL_AGREED = "protocol_agreed";
    private static final String KEY_PRIVACY_VERSION = "privacy_version";
    private static final String KEY_USER_AGREEMENT_VERSION = "user_agreement_version";
    private static final String KEY_STATEMENT_READ = "statement_read";
    private static final String KEY_AUTO_LOGIN = "auto_login";
    private static final String KEY_FORCE_LOGOUT = "force_logout";
    private static final String KEY_PASSWORD_PROMPT_SHOWN = "password_prompt_shown";
    private static final String KEY_CLIENT_ID_PREFIX = "client_id_prefix";
    private static final String KEY_AD_RECOMMEND = "ad_recommend";
    private static final String KEY_ADS_SHOWN = "ads_shown";
    private static final String KEY_ADVERTISER_CONFIG = "advertiser_config";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_OAID = "oaid";
    private static final String KEY_VAID = "vaid";
    private static final String KEY_AAID = "aaid";
    private static final String KEY_ID_SUPPORTED = "id_supported";
    private static final String KEY_ID_LIMITED = "id_limited";

    private static SharedPreferences prefs(Context context) {
        // The application context keeps a passed-in Activity from being held by the preferences
        // object, and getSharedPreferences caches the instance per name, so opening it on every
        // access is cheap.
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    // ---- protocol and statements ----

    public static boolean isProtocolAgreed(Context context) {
        // False on a fresh install, so the protocol counts as not agreed until
        // setProtocolAgreed(context, true) has run.
        return prefs(context).getBoolean(KEY_PROTOCOL_AGREED, false);
    }

    public static void setProtocolAgreed(Context context, boolean agreed) {
        prefs(context).edit().putBoolean(KEY_PROTOCOL_AGREED, agreed).apply();
    }

    public static String getPrivacyVersion(Context context) {
        // Returns "" until savePrivacyVersion has stored a version.
        return prefs(context).getString(KEY_PRIVACY_VERSION, "");
    }

    public static void savePrivacyVersion(Context context, String version) {
        prefs(context).edit().putString(KEY_PRIVACY_VERSION, version).apply();
    }

    public static String getUserAgreementVersion(Context context) {
        return prefs(context).getString(KEY_USER_AGREEMENT_VERSION, "");
    }

    public static void saveUserAgreementVersion(Context context, String version) {
        prefs(context).edit().putString(KEY_USER_AGREEMENT_VERSION, version).apply();
    }

    public static boolean isStatementRead(Context context) {
        return prefs(context).getBoolean(KEY_STATEMENT_READ, false);
    }

    public static void setStatementRead(Context context, boolean read) {
        prefs(context).edit().putBoolean(KEY_STATEMENT_READ, read).apply();
    }

    // ---- account ----

    public static String getLastLoginPhoneNo(Context context) {
        // Reads from SharedPreferenceManager rather than this file, so clearing this file leaves
        // the last phone number in place.
        return SharedPreferenceManager.getLastLoginPhoneNo(context);
    }

    public static String getLastPhoneNo(Context context) {
        return getLastLoginPhoneNo(context);
    }

    public static String getPhoneNumber(Context context) {
        return getLastLoginPhoneNo(context);
    }

    /** The account is the phone number it logged in with. */
    public static String getAccount(Context context) {
        return getLastLoginPhoneNo(context);
    }

    public static void savePhone(Context context, String phone) {
        SharedPreferenceManager.saveLastLoginPhoneNo(context, phone);
    }

    public static void setAutoLogin(Context context, boolean autoLogin) {
        prefs(context).edit().putBoolean(KEY_AUTO_LOGIN, autoLogin).apply();
    }

    /**
     * Nothing in this class sets this key, so here it reads false unless it was written some other
     * way.
     */
    public static boolean isForceLogout(Context context) {
        return prefs(context).getBoolean(KEY_FORCE_LOGOUT, false);
    }

    public static void setPasswordPromptShown(Context context, boolean shown) {
        prefs(context).edit().putBoolean(KEY_PASSWORD_PROMPT_SHOWN, shown).apply();
    }

    /** Records that the guide with this code was opened, so it is not offered again. */
    public static void openGuide(Context context, int guideCode) {
        // The key is built per guide code, so code 3 gives "guide_opened_3" and each guide has its
        // own flag; the flag is only ever set to true here.
        prefs(context).edit().putBoolean("guide_opened_" + guideCode, true).apply();
    }

    // ---- ids ----

    public static String getDeviceId(Context context) {
        // ANDROID_ID is read from system settings on each call and is not stored in this file.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getClientIdPrefix(Context context) {
        return prefs(context).getString(KEY_CLIENT_ID_PREFIX, "");
    }

    public static void saveClientIdPrefix(Context context, String prefix) {
        prefs(context).edit().putString(KEY_CLIENT_ID_PREFIX, prefix).apply();
    }

    /** The push client id of this install (its saved random prefix). */
    public static String getClientId(Context context) {
        // Same value as getClientIdPrefix, so it is empty until saveClientIdPrefix has run.
        return getClientIdPrefix(context);
    }

    public static void saveIdSupplier(Context context, IdSupplierImpl supplier) {
        // All five values go through one editor and one apply, so they are committed together; a
        // null id passed to putString removes that key instead of storing it.
        prefs(context).edit()
                .putString(KEY_OAID, supplier.getOAID())
                .putString(KEY_VAID, supplier.getVAID())
                .putString(KEY_AAID, supplier.getAAID())
                .putBoolean(KEY_ID_SUPPORTED, supplier.isSupported())
                .putBoolean(KEY_ID_LIMITED, supplier.isLimited())
                .apply();
    }

    /** The saved advertising ids, or null when none were saved. */
    public static IdSupplierImpl getIdSupplier(Context context) {
        SharedPreferences sp = prefs(context);
        // The OAID key stands for the whole saved set, because saveIdSupplier writes every key in
        // one edit; if the saved OAID was null, its key was removed and this returns null even
        // though the other ids were stored.
        if (!sp.contains(KEY_OAID)) {
            return null;
        }
        return new IdSupplierImpl(sp.getString(KEY_OAID, ""), sp.getString(KEY_VAID, ""),
                sp.getString(KEY_AAID, ""), sp.getBoolean(KEY_ID_SUPPORTED, false),
                sp.getBoolean(KEY_ID_LIMITED, false));
    }

    // ---- ads ----

    public static boolean isAdRecommendEnabled(Context context) {
        // Defaults to true, so recommendation counts as on until setAdRecommendEnabled(context,
        // false) is called.
        return prefs(context).getBoolean(KEY_AD_RECOMMEND, true);
    }

    public static void setAdRecommendEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_AD_RECOMMEND, enabled).apply();
    }

    public static boolean isPersonalizedRecommendEnabled(Context context) {
        // Reads the same key as isAdRecommendEnabled, so the two settings cannot differ.
        return isAdRecommendEnabled(context);
    }

    public static String getAdsShownInfo(Context context) {
        return prefs(context).getString(KEY_ADS_SHOWN, "");
    }

    public static void saveAdsShownInfo(Context context, String info) {
        prefs(context).edit().putString(KEY_ADS_SHOWN, info).apply();
    }

    public static String getAdvertiserConfig(Context context) {
        return prefs(context).getString(KEY_ADVERTISER_CONFIG, "");
    }

    public static void saveAdvertiserConfig(Context context, String config) {
        prefs(context).edit().putString(KEY_ADVERTISER_CONFIG, config).apply();
    }

    public static boolean readEnabled(Context context) {
        // False until saveEnabled(context, true) has been called.
        return prefs(context).getBoolean(KEY_ENABLED, false);
    }

    public static void saveEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    // ---- screen ----

    public static boolean isTablet(Context context) {
        // smallestScreenWidthDp does not change with rotation, so a 411dp-wide phone is never a
        // tablet and a device whose shorter side is 600dp always is.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
