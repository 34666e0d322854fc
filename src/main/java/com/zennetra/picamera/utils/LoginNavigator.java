package com.zennetra.picamera.utils;

import android.content.Context;
import android.content.Intent;

import com.zennetra.picamera.login.LoginMessageCodeActivity;
import com.zennetra.picamera.login.LoginPwdActivity;
import com.zennetra.picamera.skyhttp.SessionManager;

/**
 * Opens the login screen in a new task, choosing the way the user last signed in: by password or
 * by message code (the default).
 */
public class LoginNavigator {
    private static final String PREF_NAME = "login_navigator";
    private static final String KEY_LOGIN_TYPE = "login_type";

    public enum LoginType {
        CAPTCHA,
        PASSWORD
    }

    public static void saveLoginType(Context context, int loginType) {
        context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit().putInt(KEY_LOGIN_TYPE, loginType).apply();
    }

    public static int getLoginType(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getInt(KEY_LOGIN_TYPE, LoginType.CAPTCHA.ordinal());
    }

    /** The user logs in anew: the stored session (tokens, user) ends here. */
    public static void startLogin(Context context) {
        SessionManager.getInstance().clear();
        Class<?> target = getLoginType(context) == LoginType.PASSWORD.ordinal()
                ? LoginPwdActivity.class : LoginMessageCodeActivity.class;
        Intent intent = new Intent(context, target);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void toLogin(Context context) {
        startLogin(context);
    }

    public static void goToLogin(Context context) {
        startLogin(context);
    }

    public static void launch(Context context) {
        startLogin(context);
    }
}
