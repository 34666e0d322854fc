package com.aliyun.iot.aep.sdk.login;

// Stand-in for the IoT platform SDK (not served): keeps the platform session on this phone. An auth
// code (the account's openId from the app's own account server) is traded at the stand-in cloud
// named by the picamera.server setting for that account's platform identity and token; with no
// server set, any non-empty code opens a session of its own. Logout closes it; answers come on the
// main thread.

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennetra.picamera.ServerSetting;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class LoginBusiness {
    private static final String PREFS = "iot_platform_session";
    private static final String KEY_IDENTITY = "identity";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_REFRESH = "refresh";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static String sIdentity;
    private static String sToken;
    private static String sRefresh;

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
                sToken = prefs.getString(KEY_TOKEN, sIdentity);
                sRefresh = prefs.getString(KEY_REFRESH, null);
            }
        }
        return sIdentity;
    }

    /** The platform token of the session, or null. */
    public static synchronized String getToken() {
        return getIdentity() == null ? null : sToken;
    }

    public static synchronized String getRefreshToken() {
        return getIdentity() == null ? null : sRefresh;
    }

    /** Keeps a session (identity, token, refresh token); a null identity closes it. */
    public static synchronized void setSession(String identity, String token, String refresh) {
        sIdentity = identity;
        sToken = identity == null ? null : token;
        sRefresh = identity == null ? null : refresh;
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(KEY_IDENTITY, identity).putString(KEY_TOKEN, sToken)
                    .putString(KEY_REFRESH, sRefresh).apply();
        }
    }

    /** Opens the session from the cloud's answer to a session call; throws when it refused. */
    public static JsonObject openSession(String path, JsonObject params) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("apiVersion", "1.0.0");
        body.add("params", params);
        JsonObject answer = JsonParser.parseString(
                new String(IoTAPIClient.post(path, body), StandardCharsets.UTF_8)).getAsJsonObject();
        int code = answer.get("code").getAsInt();
        if (code != 200) {
            throw new LoginException(code, answer.get("message").getAsString());
        }
        JsonObject data = answer.getAsJsonObject("data");
        setSession(data.get("identityId").getAsString(), data.get("iotToken").getAsString(),
                data.get("refreshToken").getAsString());
        return data;
    }

    /** A refusal of the platform, with its code. */
    public static class LoginException extends Exception {
        public final int code;

        LoginException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static boolean isLogin() {
        return getIdentity() != null;
    }

    public static void authCodeLogin(final String authCode, final ILoginCallback callback) {
        if (TextUtils.isEmpty(authCode) || ServerSetting.base() == null) {
            final boolean ok = !TextUtils.isEmpty(authCode);
            if (ok) {
                String identity = UUID.nameUUIDFromBytes(authCode.getBytes()).toString();
                setSession(identity, identity, null);
            }
            answer(callback, ok ? 0 : -1, "auth code is empty");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                JsonObject params = new JsonObject();
                params.addProperty("authCode", authCode);
                try {
                    openSession("/account/authCodeLogin", params);
                    answer(callback, 0, null);
                } catch (LoginException e) {
                    answer(callback, e.code, e.getMessage());
                } catch (Exception e) {
                    answer(callback, -1, String.valueOf(e.getMessage()));
                }
            }
        }, "LoginBusiness").start();
    }

    private static void answer(final ILoginCallback callback, final int code, final String message) {
        if (callback == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    callback.onLoginSuccess();
                } else {
                    callback.onLoginFailed(code, message);
                }
            }
        });
    }

    public static void logout(final ILogoutCallback callback) {
        setSession(null, null, null);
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
