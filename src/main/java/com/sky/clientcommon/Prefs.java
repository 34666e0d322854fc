/*
 * Thin wrapper over the app's default SharedPreferences that stores and reads int, float, String,
 * long and boolean values by key, choosing the typed accessor through overloads.
 */
package com.sky.clientcommon;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Prefs {

    private SharedPreferences sharedPreference;

    public Prefs(Context context) {
        sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Each save opens its own editor and commits with apply(), which updates memory at once and
     * writes to disk in the background, so several saves are not grouped into one transaction.
     */
    public void save(String key, int value) {
        sharedPreference.edit().putInt(key, value).apply();
    }

    public void save(String key, float value) {
        sharedPreference.edit().putFloat(key, value).apply();
    }

    public void save(String key, String value) {
        sharedPreference.edit().putString(key, value).apply();
    }

    public void save(String key, long value) {
        sharedPreference.edit().putLong(key, value).apply();
    }

    public void save(String key, boolean value) {
        sharedPreference.edit().putBoolean(key, value).apply();
    }

    /**
     * The overload is picked by the type of the default value, so a key stored as one type and
     * read with a default of another type throws ClassCastException.
     */
    public int get(String key, int defValue) {
        return sharedPreference.getInt(key, defValue);
    }


    public float get(String key, float defaultValue) {
        return sharedPreference.getFloat(key, defaultValue);
    }


    public String get(String key, String defValue) {
        return sharedPreference.getString(key, defValue);
    }

    public long get(String key, long defaultValue) {
        return sharedPreference.getLong(key, defaultValue);
    }


    public boolean get(String key, boolean def) {
        return sharedPreference.getBoolean(key, def);
    }


}
