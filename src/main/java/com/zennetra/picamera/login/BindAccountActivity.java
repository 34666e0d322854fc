/*
 * Binds a phone number to an account that arrived with an external code and open id, then signs
 * the user in and opens the home screen. The user types an 11-digit number, requests a message
 * code through requestCaptcha, and confirms, and requestBindAccount then posts both along with the
 * intent extras. A usable token starts a chain where each step calls the next: saveUserCookies
 * stores the session, requestAccountDetail fetches the profile, saveDbUserInfo writes it locally,
 * authorize2Ali signs in to the IoT SDK, loadTabCamera loads devices, and requestBannerInfos
 * launches HomeActivity and finishes. Network and database work runs on the io scheduler, and most
 * results come back on the main thread. The disposables and handler posts that onStop clears are
 * how leaving the screen drops pending UI updates, and any failure shows a toast, hides
 * loadingView and leaves the user here to retry.
 */
package com.zennetra.picamera.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.account.LoginUser;
import com.zennetra.picamera.account.UserEntity;
import com.zennetra.picamera.banner.AllBannerConfig;
import com.zennetra.picamera.banner.BannerConfigUtils;
import com.zennetra.picamera.banner.BannerGroup;
import com.zennetra.picamera.banner.BannerResponse;
import com.zennetra.picamera.bean.UserInfo2;
import com.zennetra.picamera.bean.account.DataHolderResponse;
import com.zennetra.picamera.device.AliCloudSdk;
import com.zennetra.picamera.greendao.database.DaoSession;
import com.zennetra.picamera.greendao.database.TbUserDao;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.home.tabcamera.DeviceLoader;
import com.zennetra.picamera.login.model.ErrorMessageUtil;
import com.zennetra.picamera.login.model.ExpireTimeResponse;
import com.zennetra.picamera.login.model.LoginRequest;
import com.zennetra.picamera.login.model.TokenResponse;
import com.zennetra.picamera.login.view.LoginMessageCodeInputView;
import com.zennetra.picamera.login.view.LoginPhoneInputView2;
import com.zennetra.picamera.login.view.PasswordTextWatcher;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodyFactory;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.skyhttp.api.LoginApi;
import com.zennetra.picamera.skyhttp.SessionManager;
import com.zennetra.picamera.login.model.TokenInfo;
import com.zennetra.picamera.utils.AccountUtils;
import com.zennetra.picamera.utils.ActionLogger;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.LoginLimitView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Emitter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implementing both listener interfaces lets the confirm button and the keyboard's Go action reach
 * the same requestBindAccount call.
 */
public class BindAccountActivity extends BaseActivity implements View.OnClickListener,
        TextView.OnEditorActionListener {
    private static final String TAG = BindAccountActivity.class.getSimpleName();

    private LoadingView loadingView;
    private LoginPhoneInputView2 phoneNoInput = null;
    private LoginMessageCodeInputView messageCodeInput = null;
    /**
     * Shows the lock-out that both the login and the captcha requests report with code 11144.
     */
    private LoginLimitView loginLimitView;
    private Animation shakeAnimation;
    private TextView confirmButton = null;

    /**
     * Intent extra keys written by start and read back inside requestBindAccount when the request
     * body is built, so both sides must use the same names.
     */
    private static final String EXTRA_CODE = "code";
    private static final String EXTRA_OPEN_ID = "open_id";
    /**
     * Database session taken from App in onCreate; saveDbUserInfo uses it from an io thread.
     */
    private DaoSession daoSession;
    /**
     * Launches the screen with the code and open id that requestBindAccount later sends. NEW_TASK
     * lets a non-Activity context start it, and CLEAR_TOP clears any activities above an existing
     * instance of this screen.
     */
    public static void start(Context context, String code, String openId) {
        Intent intent = new Intent(context, BindAccountActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_CODE, code);
        intent.putExtra(EXTRA_OPEN_ID, openId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_account);
        // The handler is bound to the main looper so callbacks that arrive on other threads, such
        // as the SDK login failure and the io-thread error in saveUserCookies, can post their UI
        // work back to the main thread.
        handler = new Handler(Looper.getMainLooper());
        daoSession = App.getInstance().getDbSession();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The region prefix is read from App again on every resume, so a region that changed while
        // this screen was in the background is shown when it comes back.
        phoneNoInput.setRegion(App.getInstance().getRegionInfo().getPhoneCode());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing disposes the login, captcha, account-detail and database subscriptions that
        // registered in onSubscribe, so their main-thread callbacks never touch views after the
        // screen stops. saveUserCookies and requestBannerInfos do not register and keep running.
        compositeDisposable.clear();
        // Passing null removes every pending Runnable, so error toasts queued by authorize2Ali or
        // saveUserCookies are dropped once the screen stops.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Shared main-looper handler, created in onCreate.
     */
    private Handler handler = null;
    /**
     * Validates the input, runs the bind/login request off the main thread and, on a usable token,
     * hands off to saveUserCookies. Each failure branch hides loadingView itself because no later
     * step does.
     */
    private void requestBindAccount(final String phoneNo, final String messageCode) {
        if (TextUtils.isEmpty(phoneNo)) {
            ToastUtils.show(getString(R.string.please_input_phone_number));
            return;
        }

        // Only exactly eleven digits pass: "12345678901" is accepted, while "1234567890" (ten
        // digits), a leading "+" or any spaces are rejected, so the region code cannot be typed
        // into this field.
        if (!phoneNo.matches("[\\d]{11}")) {
            ToastUtils.show(getString(R.string.phone_number_incorrect));
            return;
        }

        if (TextUtils.isEmpty(messageCode)) {
            ToastUtils.show(getString(R.string.invalid_message_code, messageCode));
            return;
        }

        // Focus is cleared and the loading overlay is shown before the request. The observer's
        // failure branches hide it again; the success path leaves it visible while the rest of the
        // chain runs, and the not-resumed early return leaves it as it is.
        phoneNoInput.clearFocus();
        messageCodeInput.clearFocus();
        loadingView.setVisibility(View.VISIBLE);

        Observable.create(new ObservableOnSubscribe<Response<TokenResponse>>() {
            @Override
            public void subscribe(ObservableEmitter<Response<TokenResponse>> emitter) throws Exception {
                Logger.debug(TAG, "requestBindAccount subscribe. phoneNo: " + phoneNo);

                LoginApi loginApi = RetrofitProvider.getLoginApi();

                // An empty region falls back to "86", so a user who never picked a region is sent
                // with that code.
                String tempRegion = phoneNoInput.getRegion();
                String region = TextUtils.isEmpty(tempRegion) ? "86" : tempRegion;
                LoginRequest loginRequest = new LoginRequest(region, phoneNo, messageCode);
                loginRequest.addTenantId("YOUR_DEV_TENANT_ID");
                // serializeNulls keeps null fields in the output as JSON nulls. The result is
                // parsed back into a JsonObject so extra properties can be added, and an
                // addProperty with a name that already exists replaces that value.
                String bodyBeforeChange = new GsonBuilder().serializeNulls().create().toJson(loginRequest, LoginRequest.class);
                JsonParser jsonParser = new JsonParser();
                JsonObject jsonObject = jsonParser.parse(bodyBeforeChange).getAsJsonObject();
                jsonObject.addProperty("appKey", "YOUR_APP_KEY");
                // The code and open id come straight from the launching intent; if an extra is
                // absent, addProperty stores JsonNull for it.
                jsonObject.addProperty("code", getIntent().getStringExtra(EXTRA_CODE));
                jsonObject.addProperty("wechatOpenid", getIntent().getStringExtra(EXTRA_OPEN_ID));
                jsonObject.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");
                // execute() blocks, which is why the whole block runs under subscribeOn(io), and
                // an IOException thrown here reaches onError. The double cast through Response<?>
                // changes only the compile-time type, and because of erasure nothing checks the
                // body type at runtime.
                emitter.onNext((Response<TokenResponse>) (Response<?>) loginApi.login(RequestBodyFactory.create(jsonObject)).execute());
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<TokenResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(Response<TokenResponse> tokenResponseResponse) {
                        Logger.info(TAG, "login response");

                        // Once the screen is no longer resumed, the response is dropped without
                        // touching views or continuing the chain.
                        if (!isResumedState()) return;

                        // First gate is the HTTP status. A 401, for example, goes to
                        // ErrorMessageUtil with a fallback text ending in "401".
                        if (HttpURLConnection.HTTP_OK != tokenResponseResponse.code()) {
                            Log.w(TAG, "requestBindAccount failed. http response status: " + tokenResponseResponse.code());
                            ToastUtils.show(ErrorMessageUtil.getErrorMessage(tokenResponseResponse.code(),
                                    getString(R.string.loading_response_failed) + tokenResponseResponse.code()));
                            loadingView.setVisibility(View.INVISIBLE);
                            return;
                        }

                        TokenResponse tokenResp = tokenResponseResponse.body();
                        if (tokenResp == null) {
                            ToastUtils.show(getString(R.string.loading_request_failed));
                            loadingView.setVisibility(View.INVISIBLE);
                            return;
                        }

                        // tokenInfo is read before the code checks so the lock-out branch can take
                        // its limit time from it.
                        TokenInfo tokenInfo = tokenResp.getData();
                        if (11144 == tokenResp.getCode()) { // 已经超过最大报错次数了
                            int seconds = 60;
                            if (tokenInfo != null) {
                                try {
                                    // Defaults to 60 seconds: a limitTime of "120" gives
                                    // showLimit(120000), while a non-numeric or null value throws
                                    // NumberFormatException and keeps 60000.
                                    seconds = Integer.valueOf(tokenInfo.getLimitTime());
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }

                            loadingView.setVisibility(View.INVISIBLE);
                            loginLimitView.showLimit(seconds * 1000);
                            return;
                        }

                        // Any other business code than 200 shows the server's message, or a
                        // generic one when that message is empty or null.
                        if (200 != tokenResp.getCode() ) {
                            Log.w(TAG, "requestBindAccount failed. http response. tokenResp code: " + tokenResp.getCode());
                            ToastUtils.show(ErrorMessageUtil.getErrorMessage(tokenResp.getCode(), TextUtils.isEmpty(tokenResp.getMessage()) ?
                                    getString(R.string.loading_failed) : tokenResp.getMessage()));
                            loadingView.setVisibility(View.INVISIBLE);
                            return;
                        }


                        // Checked only after the code, so an 11144 response without data can still
                        // show the lock-out.
                        if (tokenInfo == null) {
                            Log.w(TAG, "requestBindAccount failed. tokenInfo: null");
                            ToastUtils.show(getString(R.string.login_request_token_failed));
                            loadingView.setVisibility(View.INVISIBLE);
                            return;
                        }

                        // On success loadingView stays visible and control moves to
                        // saveUserCookies. The login action is logged right after the save is
                        // scheduled, possibly before the session is stored.
                        saveUserCookies(tokenInfo);
                        ActionLogger.logAction(getString(R.string.log_login));
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        ToastUtils.show(e.getMessage());
                        loadingView.setVisibility(View.INVISIBLE);

                    }

                    @Override
                    public void onComplete() {
                    }


                });
    }



    /**
     * Builds a LoginUser from the token and saves it through SessionManager on an io thread.
     * observeOn(io) keeps the callbacks there too, so onNext starts requestAccountDetail from a
     * background thread and onError posts its UI work through handler. This subscription is not
     * added to compositeDisposable.
     */
    private void saveUserCookies(final TokenInfo tokenInfo) {
        Logger.info(TAG, "saveUserCookies");

        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                LoginUser loginUser = new LoginUser(tokenInfo);
                SessionManager.getInstance().saveLoginUser(loginUser);
                emitter.onNext(true);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // Runs only after saveLoginUser has returned, so the next request starts
                        // with the session already stored.
                        requestAccountDetail();
                    }

                    @Override
                    public void onError(final Throwable e) {
                        e.printStackTrace();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(e.getMessage());
                                loadingView.setVisibility(View.INVISIBLE);
                            }
                        });
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
    /**
     * Signs in to the IoT SDK, using the open id that saveDbUserInfo emits as the auth code.
     * Success goes straight to loadTabCamera. A failure is always logged, and if the screen is
     * resumed a Runnable is posted to the main thread to show the SDK's message and hide
     * loadingView.
     */
    private void authorize2Ali(final String authCode) {
        Logger.debug(TAG, "authorize2Ali");
        // authCode: string from server
        LoginBusiness.authCodeLogin(authCode, new ILoginCallback() {
            @Override
            public void onLoginSuccess() {
                loadTabCamera();
            }

            @Override
            public void onLoginFailed(int code, final String message) {
                Log.w(TAG, "authorize2Ali onLoginFailed code: " + code + ", failed: " + message);
                if (!isResumedState()) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(message);
                        loadingView.setVisibility(View.INVISIBLE);
                    }
                });
            }

        });
    }

    /**
     * Asks the server to send a message code to the number. sendCodeListener has already validated
     * the number and started the 60-second countdown, which every non-success path below resets.
     */
    private void requestCaptcha(final String phoneNo) {
        Logger.debug(TAG, "phoneNo: " + phoneNo);

        Observable.create(new ObservableOnSubscribe<ExpireTimeResponse>() {
            @Override
            public void subscribe(ObservableEmitter<ExpireTimeResponse> emitter) throws Exception {
                LoginApi loginApi = RetrofitProvider.getLoginApi();
                JsonObject jsonObject = new JsonObject();
                // phoneCode is left out entirely when no region is set, unlike requestBindAccount,
                // which falls back to "86".
                if (!TextUtils.isEmpty(phoneNoInput.getRegion())) {
                    jsonObject.addProperty("phoneCode", phoneNoInput.getRegion());
                }
                jsonObject.addProperty("phone", phoneNo);
                jsonObject.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");
                Call<ExpireTimeResponse> call = loginApi.requestCaptcha(RequestBodyFactory.create(jsonObject));
                // captchaResp is declared as BaseResponse and carries only the HTTP status. When
                // the body is missing, it is emitted through the raw Emitter because its static
                // type is not ExpireTimeResponse.
                BaseResponse captchaResp = new ExpireTimeResponse();
                Response<ExpireTimeResponse> realCaptchaResp = call.execute();
                ExpireTimeResponse expireTimeResponse = realCaptchaResp.body();
                // For example, an empty 500 response yields code 500 and reaches the last branch
                // of onNext, while an empty 200 response counts as success.
                captchaResp.setCode(realCaptchaResp.code());
                // If the subscription was disposed while execute() blocked, for instance by onStop
                // clearing compositeDisposable, the result is discarded and no onComplete is sent.
                if (emitter.isDisposed()) {
                    Logger.warn(TAG, "captcha request been disposed");
                    return;
                }

                if (expireTimeResponse == null) {
                    // no body: pass on a response that only carries the HTTP status
                    ((Emitter) emitter).onNext(captchaResp);
                } else {
                    emitter.onNext(expireTimeResponse);
                }

                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ExpireTimeResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(ExpireTimeResponse expireTimeResponse) {
                        String errMessage;
                        // These checks read the body's code, or the HTTP status when the body was
                        // empty.
                        if (11204 == expireTimeResponse.getCode()) { // 方法繁忙，请重试
                            errMessage = ErrorMessageUtil.getErrorMessage(expireTimeResponse.getCode(), getString(R.string.failure_business_busy));
                        } else if (11144 == expireTimeResponse.getCode()) { // 验证码超过最大报错次数
                            int seconds = 60;
                            if (expireTimeResponse.getData() != null) {
                                try {
                                    // Defaults to 60 seconds as in requestBindAccount, but the
                                    // value comes from the data's expireTime, so "90" gives
                                    // showLimit(90000). The countdown is reset before the limit is
                                    // shown.
                                    seconds = Integer.valueOf(expireTimeResponse.getData().getExpireTime());
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }

                            loadingView.setVisibility(View.INVISIBLE);
                            messageCodeInput.resetCountdown();
                            loginLimitView.showLimit(seconds * 1000);
                            return;
                        } else if (200 == expireTimeResponse.getCode()) {
                            // On success nothing is shown and the countdown keeps running until it
                            // ends.
                            return;
                        } else {
                            errMessage = ErrorMessageUtil.getErrorMessage(expireTimeResponse.getCode(),
                                    TextUtils.isEmpty(expireTimeResponse.getMessage()) ?
                                            getString(R.string.failure_send_message_code) : expireTimeResponse.getMessage());
                        }

                        ToastUtils.show(errMessage);
                        messageCodeInput.resetCountdown();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error(TAG, "onError :" + e.getMessage());
                        e.printStackTrace();
                        // An UnknownHostException, which means the host name could not be
                        // resolved, gets the disconnected message; any other error gets the
                        // generic send failure.
                        ToastUtils.show(e instanceof UnknownHostException ? getString(R.string.internet_disconnect) :
                                getString(R.string.failure_send_message_code));
                        messageCodeInput.resetCountdown();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
    /**
     * Banner config from the last fetch that returned code 200. It is written and read on io
     * threads inside requestBannerInfos.
     */
    private AllBannerConfig bannerData;
    /**
     * Prefers the freshly fetched home-page banner group. When no fetch succeeded, or the fetched
     * config had no normal banner, it falls back to the group BannerConfigUtils reads from the
     * database.
     */
    private BannerGroup getHomeConfig() {
        if (bannerData != null && bannerData.getNormalBanner() != null) {
            return bannerData.getNormalBanner().getHomePageBanner();
        }
        return BannerConfigUtils.getHomePageBannerFromDb();
    }

    /**
     * Loads the device list before leaving. Success and failure both continue to
     * requestBannerInfos, so a failed device load does not block the way home, and onNext is
     * ignored.
     */
    private void loadTabCamera() {
        DeviceLoader.getInstance().requestDeviceList(new DeviceLoader.TaskCallback() {
            @Override
            public void onSuccess() {
                Logger.info(TAG, "onLoadedSuccess");
                requestBannerInfos();
            }


            @Override
            public void onError() {
                Logger.warn(TAG, "onLoadedFailure");
                requestBannerInfos();
            }

            @Override
            public void onNext() {

            }
        });
    }

    /**
     * Last step of the chain. Only a response with code 200 replaces bannerData. onComplete
     * launches HomeActivity with getHomeConfig and false, while onError launches it through
     * launchWithCamera with true and no banner, and both finish this activity. Callbacks stay on
     * io, and the subscription is not registered for disposal, so it still completes after onStop.
     */
    private void requestBannerInfos() {
        Logger.debug(TAG, "requestBannerInfos");
        BannerConfigUtils.fetchBannerConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<BannerResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BannerResponse bannerResponse) {
                        if (bannerResponse != null && 200 == bannerResponse.getCode()) {
                            bannerData = bannerResponse.getConfig();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        HomeActivity.launchWithCamera(BindAccountActivity.this, true);
                        finish();
                    }

                    @Override
                    public void onComplete() {
                        BannerGroup homeConfig = getHomeConfig();
                        HomeActivity.launchWithBanner(BindAccountActivity.this, false, homeConfig);
                        finish();
                    }
                });
    }

    /**
     * Fetches the account profile on an io thread and checks it on the main thread in order: HTTP
     * status, body presence and body code, data presence, and a non-empty id. Only a profile with
     * an id goes on to saveDbUserInfo and App.setUserInfo.
     */
    private void requestAccountDetail() {
        Observable.create(new ObservableOnSubscribe<Response<DataHolderResponse>>() {
            @Override
            public void subscribe(ObservableEmitter<Response<DataHolderResponse>> emitter) throws Exception {
                Response<DataHolderResponse> detailResponse = RetrofitProvider.getUserApi().getAccountDetail().execute();
                emitter.onNext(detailResponse);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<DataHolderResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(Response<DataHolderResponse> response) {
                        if (HttpURLConnection.HTTP_OK != response.code()) {
                            Log.w(TAG, "requestAccountDetail requestAccountDetail failed. response: " + response);
                            ToastUtils.show(ErrorMessageUtil.getErrorMessage(response.code(), getString(R.string.retrieve_user_failed)+ response.code()));
                            loadingView.setVisibility(View.INVISIBLE);
                            return;
                        }

                        DataHolderResponse detailResponse = response.body();
                        if (detailResponse == null || 200 != detailResponse.getCode()) {
                            Log.w(TAG, "requestAccountDetail requestAccountDetail failed. response: " + response);
                            // A missing body reports the HTTP status, so an empty 200 response
                            // shows 200; otherwise the body's own code is shown.
                            int errorCode = detailResponse == null ? response.code() : detailResponse.getCode();
                            ToastUtils.show(ErrorMessageUtil.getErrorMessage(errorCode, getString(R.string.retrieve_user_info_failed)+ errorCode));
                            loadingView.setVisibility(View.INVISIBLE);
                            return;
                        }

                        UserInfo2 userInfo = detailResponse.getData();
                        if (userInfo == null) {
                            Log.w(TAG, "requestAccountDetail requestAccountDetail failed. userInfo: null. response: " + response);
                            ToastUtils.show(getString( R.string.retrieve_user_info_failed));
                            loadingView.setVisibility(View.INVISIBLE);
                            return;
                        }

                        if (TextUtils.isEmpty(userInfo.getId())) {
                            Log.w(TAG, "requestAccountDetail requestAccountDetail failed. userInfo.getId(): null. response: " + response);
                            ToastUtils.show(getString( R.string.user_id_is_empty));
                            loadingView.setVisibility(View.INVISIBLE);
                            return;
                        }

                        // saveDbUserInfo only schedules the write, so App receives the user info
                        // on the main thread possibly before the database write finishes.
                        saveDbUserInfo(userInfo);
                        App.getInstance().setUserInfo(userInfo);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error(TAG, "onError :" + e.getMessage());
                        e.printStackTrace();
                        ToastUtils.show(getString(R.string.retrieve_user_info_error));
                        loadingView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Passes the profile's phone code to AliCloudSdk and AccountUtils, then inserts or updates the
     * local user row keyed by id, all on an io thread. The emitted open id is what authorize2Ali
     * receives on the main thread.
     */
    private void saveDbUserInfo(final UserInfo2 userInfo) {
        Logger.debug(TAG, "saveDbUserInfo: " + userInfo);
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                AliCloudSdk.initCountry(userInfo.getPhoneCode());
                AccountUtils.savePhoneCode(userInfo.getPhoneCode());
                AbstractDao userDao = daoSession.getUserDao();
                // Looks up rows whose Id equals the profile id: no match inserts a new row,
                // otherwise the first match is updated in place.
                List<UserEntity> tbUserList = userDao.queryBuilder().where(TbUserDao.Properties.Id.eq(userInfo.getId())).list();
                if (tbUserList == null || tbUserList.isEmpty()) {
                    UserEntity userEntity = new UserEntity();
                    userEntity.setId(userInfo.getId());
                    userEntity.setOpenId(userInfo.getOpenId());
                    // A new row without a nickname gets "user" plus the mobile, so mobile
                    // "5550100" becomes "user5550100". The update branch below copies the nickname
                    // as is, even when it is empty.
                    userEntity.setNickName(TextUtils.isEmpty(userInfo.getNickName()) ? "user" + userInfo.getMobile() : userInfo.getNickName());
                    userEntity.setMobile(userInfo.getMobile());
                    userEntity.setAvatar(userInfo.getAvatar());
                    userEntity.setEmail(userInfo.getUserEmail());
                    userEntity.setPhoneCode(userInfo.getPhoneCode());
                    userEntity.setCreateTime(userInfo.getCreateTime());
                    userDao.insert(userEntity);
                } else {
                    UserEntity userEntity = tbUserList.get(0);
                    userEntity.setOpenId(userInfo.getOpenId());
                    userEntity.setNickName(userInfo.getNickName());
                    userEntity.setMobile(userInfo.getMobile());
                    userEntity.setAvatar(userInfo.getAvatar());
                    userEntity.setEmail(userInfo.getUserEmail());
                    userEntity.setPhoneCode(userInfo.getPhoneCode());
                    userEntity.setCreateTime(userInfo.getCreateTime());
                    userDao.update(userEntity);
                }

                emitter.onNext(userInfo.getOpenId());
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(String openId) {
                        authorize2Ali(openId);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        ToastUtils.show(e.getMessage());
                        loadingView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
    /**
     * These overrides only log, so token-invalid callbacks cause no further action while this
     * screen is showing.
     */
    @Override
    public void onAliIoTTokenInvalid() {
        Logger.warn(TAG, "onAliIoTTokenInvalid: invalid in login page, ignore.");
    }

    @Override
    public void onSkyRefreshTokenInvalid() {
        Logger.warn(TAG, "onSkyRefreshTokenInvalid: invalid in login page, ignore.");
    }

    /**
     * Binds the views and sets the enable rules. The send-code control follows the phone field
     * unless a countdown is running, and confirm needs both fields to be non-empty.
     */
    @Override
    protected void initUI() {
        // init views
        messageCodeInput = findViewById(R.id.view_message_code_input);
        messageCodeInput.setOnEditorActionListener(this);

        phoneNoInput = findViewById(R.id.view_phone_no_input);
        phoneNoInput.setOnEditorActionListener(this);

        loadingView = findViewById(R.id.view_loading);

        confirmButton = findViewById(R.id.view_confirm);

        loginLimitView = findViewById(R.id.view_login_limit);

        // A 15-pixel horizontal translation run through CycleInterpolator(3), which gives three
        // back-and-forth cycles within 500 ms.
        shakeAnimation = new TranslateAnimation(0, 15, 0, 0);
        shakeAnimation.setInterpolator(new CycleInterpolator(3));
        shakeAnimation.setDuration(500);

        // Both controls start disabled, and the text watchers below enable them once text is
        // entered.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(this);

        messageCodeInput.setSendCaptchaViewEnable(false);
        messageCodeInput.setSendMessageCodeClickListener(sendCodeListener);

        //国家
        phoneNoInput.setOnRegionClickListener(new View.OnClickListener() {//打开国家选择界面
            @Override
            public void onClick(View v) {
                RegionSelectActivity.start(BindAccountActivity.this);
            }
        });

        phoneNoInput.addPhoneTextWatcher(new PasswordTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                boolean enable = !TextUtils.isEmpty(s);
                // While a countdown runs, typing in the phone field does not re-enable sending.
                if (!messageCodeInput.isCounting()) {
                    messageCodeInput.setSendCaptchaViewEnable(enable);
                }

                confirmButton.setEnabled(enable && !TextUtils.isEmpty(messageCodeInput.getMessageCode()));
            }
        });

        messageCodeInput.addMessageCodeTextWatcher(new PasswordTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                boolean enable = !TextUtils.isEmpty(s) && !TextUtils.isEmpty(phoneNoInput.getPhoneNo());
                confirmButton.setEnabled(enable);
            }
        });

        // Prefills the last number used to log in when DeviceUtils has one.
        String phoneNo = DeviceUtils.getLastLoginPhoneNo(this);
        if (!TextUtils.isEmpty(phoneNo)) {
            phoneNoInput.setPhoneNo(phoneNo);
        }
    }

    /**
     * Applies the same eleven-digit check as requestBindAccount. The countdown starts before the
     * request is sent, and requestCaptcha resets it on any non-success result.
     */
    private View.OnClickListener sendCodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String phoneNo = phoneNoInput.getPhoneNo();
            if (TextUtils.isEmpty(phoneNo)) {
                ToastUtils.show(getString(R.string.please_input_phone_number));
                return;
            }

            if (!phoneNo.matches("[\\d]{11}")) {
                ToastUtils.show(getString(R.string.phone_number_incorrect));
                return;
            }

            messageCodeInput.startCountdown(60000L);
            requestCaptcha(phoneNo);
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_confirm) {
            requestBindAccount(phoneNoInput.getPhoneNo(), messageCodeInput.getMessageCode());
        }
    }

    /**
     * Go submits exactly as the confirm button does, and Next moves focus to the code field.
     * Returning false leaves the event unconsumed, so the platform's default handling for the
     * action still runs.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        Logger.debug(TAG, "onEditorAction: " + actionId);
        if (actionId == EditorInfo.IME_ACTION_GO) {
            requestBindAccount(phoneNoInput.getPhoneNo(), messageCodeInput.getMessageCode());
        } else if (actionId == EditorInfo.IME_ACTION_NEXT) {
            messageCodeInput.requestFocus();
        }
        return false;
    }

}
