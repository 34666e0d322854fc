package com.zennetra.picamera.skyhttp.interceptor;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.account.LoginUser;
import com.zennetra.picamera.login.model.TokenInfo;
import com.zennetra.picamera.skyhttp.AuthModels;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.skyhttp.SessionManager;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Renews an expired session: when the server answers 401 and a refresh token is saved, the token
 * is refreshed once and the request is sent again with the new access token. When the server
 * refuses the refresh, the screen in front is told (onSkyRefreshTokenInvalid).
 */
public class ApplicationInterceptor implements Interceptor {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (response.code() != HttpURLConnection.HTTP_UNAUTHORIZED) {
            return response;
        }
        boolean refreshed;
        try {
            refreshed = refreshToken();
        } catch (IOException e) {
            response.close();
            throw e;
        }
        if (!refreshed) {
            return response;
        }
        response.close();
        return chain.proceed(chain.request());
    }

    private boolean refreshToken() throws IOException {
        SessionManager session = SessionManager.getInstance();
        synchronized (ApplicationInterceptor.class) {
            LoginUser user = session.getLoginUser();
            if (user == null || TextUtils.isEmpty(user.getRefreshToken())) {
                return false;
            }
            retrofit2.Response<AuthModels.LoginResponse> refresh = RetrofitProvider.getDnsAppApi()
                    .refreshToken(user.getRefreshToken(), RequestBody.create(JSON, "{}"))
                    .execute();
            AuthModels.LoginResponse body = refresh.body();
            if (!refresh.isSuccessful() || body == null || !body.isSuccess() || body.getData() == null) {
                // the session ended elsewhere: the screen in front asks the user to log in again
                final BaseActivity activity = App.getInstance().getAppHelper().getCurrentActivity();
                if (activity != null) {
                    activity.runOnUiThread(activity::onSkyRefreshTokenInvalid);
                }
                return false;
            }
            TokenInfo tokenInfo = body.getData();
            LoginUser renewed = new LoginUser(tokenInfo);
            renewed.setUserId(user.getUserId());
            renewed.setPhone(user.getPhone());
            if (TextUtils.isEmpty(renewed.getOpenId())) {
                renewed.setOpenId(user.getOpenId());
            }
            session.setLoginUser(renewed);
            return true;
        }
    }
}
