package com.aliyun.iot.aep.sdk.login;

// Stand-in for the IoT platform SDK (not served): keeps the platform session on this phone; an auth code from the app's own account server opens it, logout closes it; answers come on the main thread.

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.aliyun.iot.aep.sdk.IoTSmart;

import java.util.UUID;

public class LoginBusiness {
    private static final String PREFS = "iot_platform_session";
    private static final String KEY_IDENTITY = "identity";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static String sIdentity;

    private static SharedPreferences prefs() {
        Context context = IoTSmart.getApplication();
        return context != null ? context.getSharedPreferences(PREFS, Context.MODE_PRIVATE) : null;
    }

    /** The platform identity of the signed-in user, or null. */
    public static synchronized String getIdentity() {
        if (sIdentity == null) {
            SharedPreferences prefs = prefs();
            if (prefs != null) {
                sIdentity = prefs.getString(KEY_IDENTITY, null);
            }
        }
        return sIdentity;
    }

    private static synchronized void setIdentity(String identity) {
        sIdentity = identity;
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(KEY_IDENTITY, identity).apply();
        }
    }

    public static boolean isLogin() {
        return getIdentity() != null;
    }

    public static void authCodeLogin(final String authCode, final ILoginCallback callback) {
        final boolean ok = !TextUtils.isEmpty(authCode);
        if (ok) {
            setIdentity(UUID.nameUUIDFromBytes(authCode.getBytes()).toString());
        }
        if (callback == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callback.onLoginSuccess();
                } else {
                    callback.onLoginFailed(-1, "auth code is empty");
                }
            }
        });
    }

    public static void logout(final ILogoutCallback callback) {
        setIdentity(null);
        if (callback == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onLogoutSuccess();
            }
        });
    }
}
