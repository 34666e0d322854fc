package com.zennetra.picamera.skyhttp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zennetra.picamera.App;
import com.zennetra.picamera.account.LoginUser;
import com.zennetra.picamera.bean.UserInfo2;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The signed-in account of the vendor server: the login user (ids, tokens, phone) kept in shared
 * preferences, and logout.
 */
public class SessionManager {
    private static final String PREF_NAME = "sky_session";
    private static final String KEY_LOGIN_USER = "login_user";

    /**
     * Result of logout: onSuccess once the server has ended the session, or had ended it already
     * (401; the local session is cleared first), onFailed with the server's code and message otherwise.
     */
    public interface SkyLogoutCallback {
        void onSuccess();

        void onFailed(int errorCode, String message);
    }

    private static volatile SessionManager instance;

    private final Gson gson = new Gson();
    private LoginUser loginUser;
    private boolean loaded;
    private final ThreadLocal<Boolean> completing = new ThreadLocal<Boolean>() {
        @Override
        protected Boolean initialValue() {
            return false;
        }
    };

    public static SessionManager getInstance() {
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager();
                }
            }
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The saved login user, or null when nobody is signed in. The token answer carries no account
     * id or phone; once the account details are loaded (App's user info) they complete the saved
     * user.
     */
    public LoginUser getLoginUser() {
        LoginUser user;
        synchronized (this) {
            if (!loaded) {
                String json = prefs().getString(KEY_LOGIN_USER, null);
                loginUser = TextUtils.isEmpty(json) ? null : gson.fromJson(json, LoginUser.class);
                loaded = true;
            }
            user = loginUser;
        }
        // App's user info is itself loaded through this session, so the completion runs without
        // holding this lock and never starts again inside itself.
        if (user != null && !completing.get()
                && (TextUtils.isEmpty(user.getUserId()) || TextUtils.isEmpty(user.getPhone()))) {
            completing.set(true);
            try {
                UserInfo2 userInfo = App.getInstance().getUserInfo();
                if (userInfo != null && !TextUtils.isEmpty(userInfo.getId())) {
                    synchronized (this) {
                        if (TextUtils.isEmpty(user.getUserId())) {
                            user.setUserId(userInfo.getId());
                        }
                        if (TextUtils.isEmpty(user.getPhone())) {
                            user.setPhone(userInfo.getMobile());
                        }
                        if (user == loginUser) {
                            prefs().edit().putString(KEY_LOGIN_USER, gson.toJson(user)).apply();
                        }
                    }
                }
            } finally {
                completing.set(false);
            }
        }
        return user;
    }

    public LoginUser getUser() {
        return getLoginUser();
    }

    public LoginUser getUserInfo() {
        return getLoginUser();
    }

    /** The login user that holds the refresh token. */
    public LoginUser getRefreshToken() {
        return getLoginUser();
    }

    public synchronized void setLoginUser(LoginUser user) {
        loginUser = user;
        loaded = true;
        // Logging out, or saving a fresh login that does not know its account yet, drops the
        // account details held in memory, so they cannot complete the new session.
        if (user == null || TextUtils.isEmpty(user.getUserId())) {
            App.getInstance().setUserInfo(null);
        }
        if (user == null) {
            prefs().edit().remove(KEY_LOGIN_USER).apply();
        } else {
            prefs().edit().putString(KEY_LOGIN_USER, gson.toJson(user)).apply();
        }
    }

    public void saveLoginUser(LoginUser user) {
        setLoginUser(user);
    }

    public void saveUser(LoginUser user) {
        setLoginUser(user);
    }

    public String getOpenId() {
        LoginUser user = getLoginUser();
        return user == null ? null : user.getOpenId();
    }

    public String getPhoneNumber() {
        LoginUser user = getLoginUser();
        return user == null ? null : user.getPhone();
    }

    /** Accounts sign in with their phone number. */
    public String getUserName() {
        return getPhoneNumber();
    }

    public String getToken() {
        LoginUser user = getLoginUser();
        return user == null ? null : user.getToken();
    }

    /** Signed in while an access token is saved. */
    public boolean isLogin() {
        return !TextUtils.isEmpty(getToken());
    }

    public boolean isLoggedIn() {
        return isLogin();
    }

    /** Drops the refresh token, so the session cannot be renewed and needs a new login. */
    public void resetRefreshToken() {
        LoginUser user = getLoginUser();
        if (user != null) {
            synchronized (this) {
                user.setRefreshToken(null);
                setLoginUser(user);
            }
        }
    }

    public void clear() {
        setLoginUser(null);
    }

    public void clearSession() {
        clear();
    }

    public void reset() {
        clear();
    }

    /**
     * Ends the session on the server; on success, or when the server had ended it already, the local
     * session is cleared before the callback.
     */
    public void logout(final SkyLogoutCallback callback) {
        RetrofitProvider.getAppGatewayApi().logout().enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                BaseResponse body = response.body();
                // a 401 means the session has already ended on the server (elsewhere)
                if (response.code() == 401 || response.isSuccessful() && body != null && body.isSuccess()) {
                    clear();
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else if (callback != null) {
                    int code = body != null ? body.getCode() : response.code();
                    String message = body != null ? body.getMessage() : response.message();
                    callback.onFailed(code, message);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                if (callback != null) {
                    callback.onFailed(-1, t instanceof IOException ? "network error" : String.valueOf(t.getMessage()));
                }
            }
        });
    }
}
