/*
 * Exchanges a WeChat authorization response for app tokens. doWechatLogin calls onStart on the
 * caller's thread, then posts the auth code to the login API on an IO thread and delivers the
 * outcome to Callback on the Android main thread. The Observer checks four things in order: the
 * HTTP status, the body, the body's own code and its data. The first failure goes to onFail and
 * ends the checks. Only when all checks pass does onNext keep the TokenInfo, and onComplete, which
 * runs after it, turns that into onLoginSuccess, while an exception from the request goes to
 * onError instead.
 */
package com.zennetra.picamera.login;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.login.model.ErrorMessageUtil;
import com.zennetra.picamera.login.model.TokenInfo;
import com.zennetra.picamera.login.model.TokenResponse;
import com.zennetra.picamera.skyhttp.RequestBodyFactory;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.skyhttp.api.LoginApi;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Response;

public class WechatLogin {

    private final static String LOG_TAG = "a";

    /**
     * onStart runs on the caller's thread before the request is made; onLoginSuccess and onFail
     * are called on the main thread.
     */
    interface Callback {

        void onStart();

        /**
         * register is true when the returned openid is null or empty, and code is the same WeChat
         * auth code that was sent.
         */
        void onLoginSuccess(boolean register, String code, TokenInfo tokenInfo);

        void onFail(String errorMsg);
    }

    /**
     * wxResponse must be non-null because its code is read at once. callback may be null, in which
     * case the request still runs but nothing is reported.
     */
    public void doWechatLogin(SendAuth.Resp wxResponse, final Callback callback) {
        if (callback != null) {
            callback.onStart();
        }
        // Captured once as a final local so that the IO-thread body and onComplete both see the
        // code that was sent.
        final String code = wxResponse.code;
        Observable.create(new ObservableOnSubscribe<Response<TokenResponse>>() {

            @Override
            public void subscribe(ObservableEmitter<Response<TokenResponse>> e) throws Exception {

                Logger.debug(LOG_TAG, "doWechatLogin subscribe.");

                LoginApi loginApi = RetrofitProvider.getDnsAppApi();

                JsonObject requestJson = new JsonObject();
                requestJson.addProperty("appKey", "YOUR_APP_KEY");
                requestJson.addProperty("code", code);
                requestJson.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");

                // execute blocks, which is why subscribeOn moves this body to the IO scheduler. An
                // exception thrown here leaves subscribe, and Observable.create routes it to
                // onError, so no response is emitted.
                Response<TokenResponse> tokenResponse = loginApi.weChatLogin(RequestBodyFactory.create(requestJson)).execute();
                e.onNext(tokenResponse);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<TokenResponse>>() {

                    // Stays null on every failure path in onNext, which is how onComplete tells
                    // success from failure.
                    private TokenInfo tokenInfo;

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Response<TokenResponse> response) {

                        Logger.info(LOG_TAG, "wechat check login response");

                        // The HTTP status must be exactly 200. For example, a 404 is not in
                        // ErrorMessageUtil's table, so onFail gets the loading_response_failed
                        // text with 404 appended, followed by "(404)".
                        if (200 != response.code()) {
                            Logger.error(LOG_TAG, "doWechatLogin failed. http response status: " + response.code());
                            if (null != callback) {
                                callback.onFail(ErrorMessageUtil.getErrorMessage(response.code(), App.getInstance().getString(R.string.loading_response_failed) + response.code()));
                            }
                            return;
                        }

                        TokenResponse tokenResp = response.body();
                        if (tokenResp == null) {
                            if (null != callback) {
                                callback.onFail(App.getInstance().getString(R.string.loading_request_failed));
                            }
                            return;
                        }

                        // The body carries its own code, which must also be 200. An empty server
                        // message is replaced by the loading_failed text before being mapped
                        // through ErrorMessageUtil.
                        if (200 != tokenResp.getCode()) {
                            Logger.error(LOG_TAG, "doWechatLogin failed. http response. tokenResp code: " + tokenResp.getCode());
                            if (null != callback) {
                                String errorStr = tokenResp.getMessage();
                                if (TextUtils.isEmpty(errorStr)) {
                                    errorStr = App.getInstance().getString(R.string.loading_failed);
                                }
                                callback.onFail(ErrorMessageUtil.getErrorMessage(tokenResp.getCode(), errorStr));
                            }
                            return;
                        }

                        // The field is assigned before the null check, so when data is null
                        // tokenInfo stays null and onComplete skips success.
                        tokenInfo = tokenResp.getData();
                        if (tokenInfo == null) {
                            Logger.error(LOG_TAG, "doWechatLogin failed. tokenInfo: null");
                            if (null != callback) {
                                callback.onFail(App.getInstance().getString(R.string.login_request_token_failed));
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        // The exception message may be null, and it is passed to onFail as it is.
                        e.printStackTrace();
                        if (null != callback) {
                            callback.onFail(e.getMessage());
                        }
                    }

                    @Override
                    public void onComplete() {
                        // onComplete also runs after the failure returns in onNext, so this
                        // tokenInfo check is what keeps a failed response from being reported as a
                        // login.
                        if (null != callback && tokenInfo != null) {
                            boolean register = TextUtils.isEmpty(tokenInfo.getOpenid());
                            callback.onLoginSuccess(register, code, tokenInfo);
                        }
                    }
                });
    }
}
