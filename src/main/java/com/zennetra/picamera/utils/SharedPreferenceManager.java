/*
 * Stores and reads a few app settings in one private SharedPreferences file: the last login phone
 * number, player mute, whether messages show, the account system, a local HTTP port and a
 * picture-in-picture position. Each getter opens the file by the same name and returns a fixed
 * default when its key is absent, and each setter writes a single key. The class keeps no state of
 * its own. Some setters use commit, which writes synchronously and blocks the caller, while others
 * use apply, which queues the disk write; in both cases a later getter in the same process sees
 * the new value.
 */
package com.zennetra.picamera.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sky.clientcommon.MLog;

public class SharedPreferenceManager {

    public static final String ACCOUNT_ALI = "ali";
    public static final String ACCOUNT_SKYWORTH = "skyworth";

    private static final String TAG = SharedPreferenceManager.class.getSimpleName();

    /**
     * Every method opens this same file name, so renaming it would leave values saved under the
     * old name unreadable.
     */
    private static final String PREF_NAME = "PiCamera";

    public static String getLastLoginPhoneNo(Context context) {
        SharedPreferences preference = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Returns an empty string when no number has been saved yet.
        return preference.getString("login_phone_number", "");
    }

    public static void saveLastLoginPhoneNo(Context context, String phoneNo) {
        // Null or empty numbers are dropped with a warning, so this method cannot clear a stored
        // number.
        if (TextUtils.isEmpty(phoneNo)) {
            MLog.w(TAG, "saveLastLoginPhoneNo phoneNo is null or empty");
            return;
        }

        SharedPreferences preference = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString("login_phone_number", phoneNo);
        // commit writes synchronously on the calling thread, and its success flag is ignored.
        editor.commit();
    }


    public static boolean isPlayerMute(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean("player_mute", false);
    }

    public static void savePlayerMute(Context context, boolean isMute) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("player_mute", isMute);
        editor.commit();
    }

    public static boolean isShowMessage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Defaults to true, so messages show until the user turns them off.
        return prefs.getBoolean("message_open", true);
    }

    public static void saveShowMessage(Context context, boolean isOpen) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("message_open", isOpen);
        editor.apply();
    }

    public static String getAccountSystem(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Falls back to ACCOUNT_SKYWORTH when no account system has been stored.
        return prefs.getString("account_system", ACCOUNT_SKYWORTH);
    }


    public static void setAccountSystem(Context context, String account) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The value is stored as given and is not checked against ACCOUNT_ALI or ACCOUNT_SKYWORTH.
        editor.putString("account_system", account);
        editor.apply();
    }

    public static int getLocalHttpdPort(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // -1 means no port has been saved, so callers must check for it before using the port.
        return prefs.getInt("local_http_port", -1);
    }

    public static void saveLocalHttpdPort(Context context, int localHttpdPort) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("local_http_port", localHttpdPort);
        editor.apply();
    }

    public static int getPipPosition(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Returns 0 when no position has been saved.
        return prefs.getInt("pip_position", 0);
    }

    public static void savePipPosition(Context context, int position) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("pip_position", position);
        editor.apply();
    }
}
