/*
 * Runs the phone-and-password login screen, and also finishes a WeChat sign-in when one is
 * pending. A valid form is posted to the login endpoint. On success the steps run in a fixed
 * order, each in the previous one's callback: saveUserCookies, requestAccountDetail,
 * saveDbUserInfo, authorize2Ali, loadHomeTabs, requestBannerInfos, then navigateAfterLogin. The
 * loading view stays visible from submission until a failure hides it or the screen hands off to
 * HomeActivity. Most callbacks come back on the main thread and register their subscriptions in
 * the inherited compositeDisposable, and intentPassword carries the submitted password through to
 * the final strength check.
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
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.alink.linksdk.cmp.core.util.RandomStringUtil;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.google.gson.JsonObject;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.AgreeProtocolActivity;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.AnalyticsEvents;
import com.zennetra.picamera.account.LoginUser;
import com.zennetra.picamera.account.UserEntity;
import com.zennetra.picamera.banner.AllBannerConfig;
import com.zennetra.picamera.banner.BannerConfigUtils;
import com.zennetra.picamera.banner.BannerGroup;
import com.zennetra.picamera.banner.BannerResponse;
import com.zennetra.picamera.bean.UserInfo2;
import com.zennetra.picamera.bean.account.DataHolderResponse;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.dialog.ValidateDialog;
import com.zennetra.picamera.device.AliCloudSdk;
import com.zennetra.picamera.greendao.database.DaoSession;
import com.zennetra.picamera.greendao.database.TbUserDao;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.home.tabcamera.DeviceLoader;
import com.zennetra.picamera.login.model.ErrorMessageUtil;
import com.zennetra.picamera.login.view.LoginPhoneInputView2;
import com.zennetra.picamera.login.view.PasswordEditTextView2;
import com.zennetra.picamera.login.view.PasswordTextWatcher;
import com.zennetra.picamera.login.view.ProtocolView;
import com.zennetra.picamera.mine.ProtocolActivity;
import com.zennetra.picamera.skyhttp.BaseResponse2;
import com.zennetra.picamera.skyhttp.RequestBodyFactory;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.skyhttp.api.LoginApi;
import com.zennetra.picamera.skyhttp.AuthModels.LoginResponse;
import com.zennetra.picamera.skyhttp.SessionManager;
import com.zennetra.picamera.login.model.TokenInfo;
import com.zennetra.picamera.skyhttp.model.SecurityCodeResponse;
import com.zennetra.picamera.utils.AccountUtils;
import com.zennetra.picamera.utils.ActionLogger;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.utils.LoginNavigator;
import com.zennetra.picamera.utils.PackageUtils;
import com.zennetra.picamera.utils.PasswordChecker;
import com.zennetra.picamera.utils.PicameraUtils;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.LoginLimitView;
import com.zennetra.picamera.view.SeparatedTextLine;
import com.zennetra.picamera.view.ToastUtils;
import com.zennetra.picamera.view.ValidateView;
import com.zennetra.picamera.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;

import retrofit2.Response;

public class LoginPwdActivity extends AgreeProtocolActivity implements View.OnClickListener {
    private static final String TAG = LoginPwdActivity.class.getSimpleName();

    private PasswordEditTextView2 passwordInput;
    private LoginPhoneInputView2 phoneInput;
    private TextView msgCodeLoginView;
    private TextView loginButton;
    private Animation shakeAnimation;

    private LoadingView loadingView;
    private ProtocolView protocolView;
    private LoginLimitView loginLimitView;

    private SeparatedTextLine thirdPartyLoginLine;

    private ImageView wechatIcon;

    /**
     * Comes from App in onCreate; saveDbUserInfo reads the user table through it on an IO thread.
     */
    private DaoSession daoSession;
    /**
     * Filled only by a successful banner fetch in requestBannerInfos; resolveLaunchConfig prefers
     * it over the banner stored in the database.
     */
    private AllBannerConfig bannerData;
    /**
     * Created on the main looper in onCreate; onStop clears it, so toasts posted after the screen
     * stops are dropped.
     */
    private Handler mainHandler = null;
    /**
     * Set from the launching intent; initUI puts it into the phone field ahead of the last phone
     * number stored on the device.
     */
    private String intentPhone;
    /**
     * Holds the intent extra at first, then requestUserLogin overwrites it with the typed
     * password, which navigateAfterLogin checks for strength.
     */
    private String intentPassword;
    /**
     * When true, navigateAfterLogin checks the password's strength before opening the home screen;
     * it starts false.
     */
    private boolean riskCheckPending = false;
    /**
     * Created the first time a risk check runs and reused after that.
     */
    private PasswordChecker passwordRiskChecker;
    /**
     * Plain launch with no extras, so the phone field falls back to the last number stored on the
     * device.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LoginPwdActivity.class);
        context.startActivity(intent);
    }

    /**
     * Saves the profile locally on an IO thread, then passes the openId on the main thread to
     * authorize2Ali as its auth code.
     */
    private void saveDbUserInfo(UserInfo2 userInfo2) {
        Logger.debug(TAG, "saveDbUserInfo: " + userInfo2);
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // Country and phone code are applied before the database write, so the cloud SDK
                // is set up before authorize2Ali runs.
                AliCloudSdk.initCountry(userInfo2.getPhoneCode());
                AccountUtils.savePhoneCode(userInfo2.getPhoneCode());

                AbstractDao<UserEntity, String> wwUserDao = daoSession.getUserDao();
                List<UserEntity> list = wwUserDao.queryBuilder()
                    .where(TbUserDao.Properties.Id.eq(userInfo2.getId()))
                    .list();

                // Users are matched by id, and only the first row found is updated; with no match,
                // a new row is inserted.
                if (null != list && !list.isEmpty()) {
                    UserEntity entity = list.get(0);
                    entity.setOpenId(userInfo2.getOpenId());
                    // On update the nickname is copied as it arrives, even when empty; only the
                    // insert branch below supplies a fallback.
                    entity.setNickName(userInfo2.getNickName());
                    entity.setMobile(userInfo2.getMobile());
                    entity.setAvatar(userInfo2.getAvatar());
                    entity.setUserEmail(userInfo2.getUserEmail());
                    entity.setPhoneCode(userInfo2.getPhoneCode());
                    entity.setCreateTime(userInfo2.getCreateTime());
                    wwUserDao.update(entity);
                } else {
                    UserEntity entity = new UserEntity();
                    entity.setId(userInfo2.getId());
                    entity.setOpenId(userInfo2.getOpenId());
                    // An empty nickname becomes "user" followed by the mobile number, so a user
                    // with mobile 555 and no nickname is stored as "user555".
                    entity.setNickName((TextUtils.isEmpty(userInfo2.getNickName()) ? "user" + userInfo2.getMobile() : userInfo2.getNickName()));
                    entity.setMobile(userInfo2.getMobile());
                    entity.setAvatar(userInfo2.getAvatar());
                    entity.setUserEmail(userInfo2.getUserEmail());
                    entity.setPhoneCode(userInfo2.getPhoneCode());
                    entity.setCreateTime(userInfo2.getCreateTime());
                    wwUserDao.insert(entity);
                }

                emitter.onNext(userInfo2.getOpenId());
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<String>() {
                @Override
                public void onSubscribe(Disposable d) {
                    // Registered so the database work can be disposed together with the screen's
                    // other requests.
                    compositeDisposable.add(d);
                }

                @Override
                public void onNext(final String openId) {
                    authorize2Ali(openId);
                }

                @Override
                public void onError(final Throwable e) {
                    // Any database or SDK-setup exception ends the chain here: a toast and the
                    // spinner hidden, with no retry.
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
     * Stores the token as the session's LoginUser on an IO thread; only after that does onNext
     * start requestAccountDetail.
     */
    private void saveUserCookies(TokenInfo tokenInfo) {
        Logger.info(TAG, "saveUserCookies");
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // Both password login and bound WeChat login pass their TokenInfo through this
                // method.
                LoginUser user = new LoginUser(tokenInfo);
                SessionManager sessionManager = SessionManager.getInstance();
                sessionManager.setLoginUser(user);
                emitter.onNext(true);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<Boolean>() {
                @Override
                public void onSubscribe(final Disposable d) {
                }

                @Override
                public void onNext(final Boolean aBoolean) {
                    requestAccountDetail();
                }

                @Override
                public void onError(final Throwable e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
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
     * NEW_TASK together with CLEAR_TASK removes every activity in the target task, so this login
     * screen becomes its only one.
     */
    public static void startClearTask(final Context context) {
        final Intent intent = new Intent(context, LoginPwdActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * The extra keys must match those that readIntentExtras reads; both values only prefill the
     * form and start no login.
     */
    public static void startWithCredentials(final Context context, String phone, String password) {
        final Intent intent = new Intent(context, LoginPwdActivity.class);
        intent.putExtra("extra_phone", phone);
        intent.putExtra("extra_password", password);
        context.startActivity(intent);
    }

    /**
     * Last step of the login chain; the boolean passed to HomeActivity is true exactly when
     * bannerGroup is null. For example, a failed banner fetch passes null here, and home is opened
     * with true.
     */
    private void navigateAfterLogin(final BannerGroup bannerGroup) {
        boolean shouldPromptResetPwd = false;
        if (riskCheckPending) {
            if (passwordRiskChecker == null) {
                passwordRiskChecker = new PasswordChecker();
            }
            // A weak password stops navigation here; the dialog then decides between home and
            // password change.
            if (!passwordRiskChecker.isStrongPassword(intentPassword)) {
                showPasswordRiskDialog(bannerGroup);
                return;
            }
            shouldPromptResetPwd = bannerGroup == null;
        } else {
            shouldPromptResetPwd = bannerGroup == null;
        }
        // Clears the task so back cannot return to the login screen, and finish ends this instance
        // too.
        HomeActivity.launchClearTask(this, shouldPromptResetPwd, bannerGroup);
        finish();
    }

    /**
     * Uses the openId from saveDbUserInfo as the code for LoginBusiness.authCodeLogin; only
     * success continues to loadHomeTabs.
     */
    private void authorize2Ali(String authCode) {
        Logger.debug(TAG, "authorize2Ali authCode: " + authCode);
        LoginBusiness.authCodeLogin(authCode, new ILoginCallback() {
            @Override
            public void onLoginSuccess() {
                loadHomeTabs();
            }

            @Override
            public void onLoginFailed(final int code, final String message) {
                Log.w(TAG, "authorize2Ali onLoginFailed code: " + code + ", failed: " + message);
                // Once the screen is no longer resumed, the failure only logs and leaves the UI as
                // it is.
                if (!isResumedState()) {
                    return;
                }
                // Posted through the main-looper handler so the toast and spinner change run on
                // the UI thread, whatever thread the SDK callback uses.
                mainHandler.post(new Runnable() {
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
     * Entry point for both the first try and the retry after slider validation; securityCode is
     * null from the button and holds the server code on a retry.
     */
    private void requestUserLogin(String securityCode) {
        final String phoneNo = phoneInput.getPhoneNo();
        if (TextUtils.isEmpty(phoneNo)) {
            ToastUtils.show(getString(R.string.please_input_phone_number));
            return;
        }
        // Domestic numbers must be exactly 11 digits (a 10-digit entry is rejected); overseas
        // builds skip this format check.
        if (!phoneNo.matches("[\\d]{11}") && !PicameraUtils.isOverseas()) {
            ToastUtils.show(getString(R.string.phone_number_incorrect));
            return;
        }

        intentPassword = passwordInput.getPassword();
        if (TextUtils.isEmpty(intentPassword)) {
            ToastUtils.show(getString(R.string.please_input_password));
            return;
        }
        // Length is checked in characters with both ends included: 5 is rejected, 6 and 64 pass,
        // 65 is rejected.
        if (intentPassword.length() < 6 || intentPassword.length() > 64) {
            ToastUtils.show(getString(R.string.account_pwd_incorrect));
            return;
        }

        // The agreement shake and toast apply only in domestic builds, where the protocol view is
        // visible.
        if (!protocolView.isAgreed() && !PicameraUtils.isOverseas()) {
            protocolView.startAnimation(shakeAnimation);
            ToastUtils.show(getString(R.string.login_after_agree));
            return;
        }

        phoneInput.clearFocus();
        passwordInput.clearFocus();
        loadingView.setVisibility(View.VISIBLE);

        Logger.debug(TAG, "requestUserLogin subscribe. phoneNo: " + phoneNo + ": ");
        final LoginApi dnsAppApi = RetrofitProvider.getDnsAppApi();
        JsonObject jsonRoot = new JsonObject();
        // Region and security code are sent only when present, so a first attempt carries neither
        // securityCode nor an empty value.
        if (!TextUtils.isEmpty(phoneInput.getRegion())) {
            jsonRoot.addProperty("phoneCode", phoneInput.getRegion());
        }
        if (!TextUtils.isEmpty(securityCode)) {
            jsonRoot.addProperty("securityCode", securityCode);
        }
        jsonRoot.addProperty("phone", phoneNo);
        jsonRoot.addProperty("password", intentPassword);
        jsonRoot.addProperty("grant_type", "password");
        jsonRoot.addProperty("scope", "all");
        jsonRoot.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");

        dnsAppApi.loginV2(RequestBodyFactory.create(jsonRoot))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<LoginResponse>() {
                @Override
                public void onSubscribe(final Disposable d) {
                    compositeDisposable.add(d);
                }

                @Override
                public void onNext(final LoginResponse tokenResp) {
                    Logger.info(TAG, "login response");
                    // A response that arrives after the screen leaves the resumed state is dropped
                    // without touching the UI.
                    if (!isResumedState()) {
                        return;
                    }
                    // For this code, remainTime is read as seconds and passed to the limit view in
                    // milliseconds: "30" gives 30000, and a missing or non-numeric value keeps the
                    // default of 60, so 60000.
                    if (11145 == tokenResp.getCode()) {
                        int seconds = 60;
                        if (null != tokenResp.getData()) {
                            try {
                                seconds = Integer.valueOf(tokenResp.getData().getRemainTime());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        loginLimitView.showLimit(seconds * 1000);
                        return;
                    } else if (11217 == tokenResp.getCode() || 11219 == tokenResp.getCode()) {
                        loadingView.setVisibility(View.INVISIBLE);
                        showValidateDialog();
                        return;
                    } else if (200 != tokenResp.getCode()) {
                        Log.w(TAG, "requestUserLogin failed. http response. tokenResp code: " + tokenResp.getCode());
                        // A blank server message is replaced by the generic failure text, and
                        // ErrorMessageUtil chooses the text shown for the code.
                        String error = TextUtils.isEmpty(tokenResp.getMessage())
                            ? getString(R.string.loading_failed) : tokenResp.getMessage();
                        ToastUtils.show(ErrorMessageUtil.getErrorMessage(tokenResp.getCode(), error));
                        loadingView.setVisibility(View.INVISIBLE);
                        return;
                    }
                    // A 200 result without token data is treated as a failure, since the next
                    // steps need the TokenInfo.
                    final TokenInfo tokenInfo = tokenResp.getData();
                    if (null == tokenInfo) {
                        Log.w(TAG, "requestUserLogin failed. tokenInfo: null");
                        ToastUtils.show(getString(R.string.login_request_token_failed));
                        loadingView.setVisibility(View.INVISIBLE);
                        return;
                    }
                    // 登录成功
                    LoginNavigator.saveLoginType(LoginPwdActivity.this,
                        LoginNavigator.LoginType.PASSWORD.ordinal());
                    // The spinner stays up; from here the login chain runs without user input
                    // until navigation or an error.
                    saveUserCookies(tokenInfo);
                    ActionLogger.log(getString(R.string.log_login));
                }

                @Override
                public void onError(final Throwable e) {
                    // Network or parse failures of the login call end here without retry.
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
     * Starts WeChat authorization; the result is picked up in onResume through WXEntryActivity's
     * stored authorize info.
     */
    private void launchWechatLogin() {
        // Unlike the password path, this check has no overseas exception, though overseas builds
        // hide the WeChat icon anyway.
        if (!protocolView.isAgreed()) {
            protocolView.startAnimation(shakeAnimation);
            ToastUtils.show(getString(R.string.login_after_agree));
            return;
        }
        if (!PackageUtils.isAppInstalled("com.tencent.mm")) {
            ToastUtils.show(getString(R.string.hint_wechat_not_installed));
            return;
        }

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        final IWXAPI api = WXAPIFactory.createWXAPI(App.getInstance(), "YOUR_WECHAT_APP_ID");
        // 将该app注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");
        // 发送请求
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // A random 6-character state value is sent with the authorization request.
        req.state = RandomStringUtil.getRandomString(6);
        api.sendReq(req);
    }

    /**
     * Prefers the normal banner from the fetch just made; with no fetched config, it falls back to
     * the home-page banner saved in the database.
     */
    private BannerGroup resolveLaunchConfig() {
        if (bannerData != null && null != bannerData.getNormalBanner()) {
            return bannerData.getNormalBanner().getHomePageBanner();
        }
        return BannerConfigUtils.getHomePageBannerFromDb();
    }

    /**
     * Missing extras leave both fields null, which initUI treats the same as empty.
     */
    private void readIntentExtras() {
        final Intent intent = getIntent();
        if (intent != null) {
            intentPhone = intent.getStringExtra("extra_phone");
            intentPassword = intent.getStringExtra("extra_password");
        }
    }

    private void openMessageCodeLogin() {
        LoginMessageCodeActivity.start(this);
    }

    private void openForgotPassword() {
        CaptchaObtainActivity.launch(this, 2);
    }

    /**
     * The device list is loaded before banners, and both success and error go on to
     * requestBannerInfos, so a failed device load still lets login finish.
     */
    private void loadHomeTabs() {
        DeviceLoader loader = DeviceLoader.getInstance();
        loader.requestDeviceList(new DeviceLoader.TaskCallback() {
            @Override
            public void onNext() {
            }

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
        });
    }

    /**
     * Fetches the account profile with a blocking Retrofit call on an IO thread; exceptions from
     * execute reach onError.
     */
    private void requestAccountDetail() {
        Observable.create(new ObservableOnSubscribe<Response<DataHolderResponse>>() {
            @Override
            public void subscribe(ObservableEmitter<Response<DataHolderResponse>> emitter) throws Exception {
                // The emitter never completes, so onComplete is not reached; all handling happens
                // in onNext.
                Response<DataHolderResponse> response = RetrofitProvider.getAppGatewayApi().getAccountDetail().execute(); // sync method
                emitter.onNext(response);
            }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<Response<DataHolderResponse>>() {
                @Override
                public void onSubscribe(final Disposable d) {
                    compositeDisposable.add(d);
                }

                @Override
                public void onNext(final Response<DataHolderResponse> response) {
                    // HTTP status is checked first; for a 500 the toast text is the failure string
                    // with "500" appended, unless ErrorMessageUtil maps the code.
                    if (!(200 == response.code())) {
                        Log.w(TAG, "requestAccountDetail requestAccountDetail failed. response: " + response);
                        ToastUtils.show(ErrorMessageUtil.getErrorMessage(response.code(),
                            getString(R.string.retrieve_user_failed) + response.code()));
                        loadingView.setVisibility(View.INVISIBLE);
                        return;
                    }
                    DataHolderResponse accountDetail = response.body();
                    if (accountDetail == null || !(200 == accountDetail.getCode())) {
                        Log.w(TAG, "requestAccountDetail requestAccountDetail failed. response: " + response);
                        // With no body, the HTTP code (here 200) is reported; otherwise the body's
                        // own code, such as 401, is reported.
                        int errorCode = accountDetail == null ? response.code() : accountDetail.getCode();
                        ToastUtils.show(ErrorMessageUtil.getErrorMessage(errorCode,
                            getString(R.string.retrieve_user_info_failed) + errorCode));
                        loadingView.setVisibility(View.INVISIBLE);
                        return;
                    }
                    final UserInfo2 userInfo = accountDetail.getData();
                    if (null == userInfo) {
                        Log.w(TAG, "requestAccountDetail requestAccountDetail failed. userInfo: null. response: " + response);
                        ToastUtils.show(getString(R.string.retrieve_user_info_failed));
                        loadingView.setVisibility(View.INVISIBLE);
                        return;
                    }
                    // A profile without an id is rejected, because saveDbUserInfo uses the id as
                    // the database key.
                    if (TextUtils.isEmpty(userInfo.getId())) {
                        Log.w(TAG, "requestAccountDetail requestAccountDetail failed. userInfo.getId(): null. response: " + response);
                        ToastUtils.show(getString(R.string.user_id_is_empty));
                        loadingView.setVisibility(View.INVISIBLE);
                        return;
                    }

                    // The save runs asynchronously, so App holds the user info before the database
                    // write and cloud authorization finish.
                    saveDbUserInfo(userInfo);

                    App.getInstance().setUserInfo(userInfo);
                }

                @Override
                public void onError(final Throwable e) {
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
     * Fetches banner config; whether the fetch succeeds or fails, the flow moves on to navigation.
     */
    private void requestBannerInfos() {
        Logger.debug(TAG, "requestBannerInfos");
        BannerConfigUtils.fetchBannerConfig()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<BannerResponse>() {
                @Override
                public void onSubscribe(final Disposable d) {
                }

                @Override
                public void onNext(final BannerResponse response) {
                    // A non-200 or null response leaves bannerData as it was, and
                    // resolveLaunchConfig then falls back to the stored banner.
                    if (response != null && 200 == response.getCode()) {
                        bannerData = response.getConfig();
                    }
                }

                @Override
                public void onError(final Throwable e) {
                    e.printStackTrace();
                    // On error, navigation gets null instead of consulting resolveLaunchConfig.
                    navigateAfterLogin(null);
                }

                @Override
                public void onComplete() {
                    // Called only after a successful stream, so a freshly fetched config is used
                    // when it was stored.
                    navigateAfterLogin(resolveLaunchConfig());
                }
            });
    }

    /**
     * Gets the security code needed after slider validation and feeds it back into
     * requestUserLogin, which validates the form again before sending.
     */
    private void requestSecurityCode() {
        addDisposable(
            RetrofitProvider.getDnsAppApi().getSecurityCode()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(3)
                .subscribe(new Consumer<BaseResponse2<SecurityCodeResponse>>() {
                    @Override
                    public void accept(BaseResponse2<SecurityCodeResponse> response) throws Exception {
                        Logger.info(TAG, "requestSecurityCode:" + response);
                        // A non-200 reply shows the server message and does not attempt login.
                        if (response.getCode() != 200) {
                            ToastUtils.show(response.getMessage());
                            return;
                        }
                        SecurityCodeResponse data = response.getData();
                        requestUserLogin(data.getSecurityCode());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.error(TAG, "requestSecurityCode error:" + throwable);
                        throwable.printStackTrace();
                        ToastUtils.show(getString(R.string.drag_validate_failed));
                    }
                })
        );
    }

    /**
     * Shown when the login reply asks for human verification; only a completed slider triggers the
     * security-code request.
     */
    private void showValidateDialog() {
        ValidateDialog dialog = new ValidateDialog();
        dialog.setCallback(new ValidateView.ValidateCallback() {
            @Override
            public void onValidated() {
                requestSecurityCode();
            }
        });
        FragmentUtils.showFragment2(getSupportFragmentManager(), dialog, "validateDialog");
    }

    /**
     * Shown when a weak password is found; "later" goes home with the same banner rule as
     * navigateAfterLogin, "modify" opens the change-password screen, and both end this screen.
     */
    public void showPasswordRiskDialog(final BannerGroup bannerGroup) {
        CenterDialog centerDialog = new CenterDialog(false, null);
        String hintText = getString(R.string.password_risk_warning_content);

        centerDialog.setTitle(getString(R.string.password_risk_warning))
            .setHintText(hintText)
            .setLeftText(getString(R.string.later), false)
            .setRightText(getString(R.string.to_modify), false)
            .setButtonListener(new CenterDialog.ButtonListener() {
                @Override
                public void onLeftClick(final CenterDialog dialog) {
                    dialog.dismiss();
                    HomeActivity.launchClearTask(LoginPwdActivity.this, bannerGroup==null, bannerGroup);
                    finish();
                }

                @Override
                public void onRightClick(final CenterDialog dialog) {
                    dialog.dismiss();
                    PasswordUpdateByOldActivity.startFromHome(LoginPwdActivity.this, true);
                    finish();
                }
            });
        FragmentUtils.showFragment2(getSupportFragmentManager(), centerDialog, "change_password_dialog");
    }

    @Override
    protected void initUI() {
        passwordInput = (PasswordEditTextView2) findViewById(R.id.view_password);
        phoneInput = (LoginPhoneInputView2) findViewById(R.id.view_phone_no_input);
        loginButton = (TextView) findViewById(R.id.view_confirm);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
        protocolView = (ProtocolView) findViewById(R.id.view_user_protocol);
        loginLimitView = (LoginLimitView) findViewById(R.id.view_login_limit);
        msgCodeLoginView = (TextView) findViewById(R.id.view_login_with_msg_code);
        thirdPartyLoginLine = (SeparatedTextLine) findViewById(R.id.view_third_party_login);
        wechatIcon = (ImageView) findViewById(R.id.view_wechat_icon);

        // Starts disabled; the two text watchers below enable it only while both fields are
        // non-empty.
        loginButton.setEnabled(false);
        loginButton.setOnClickListener(this);
        msgCodeLoginView.setOnClickListener(this);
        wechatIcon.setOnClickListener(this);
        findViewById(R.id.view_forgot_password).setOnClickListener(this);
        findViewById(R.id.view_create_account).setOnClickListener(this);

        // Moves 15 pixels right and back; CycleInterpolator(3) repeats the movement three times
        // within the 500 ms.
        shakeAnimation = new TranslateAnimation(0, 15, 0, 0);
        shakeAnimation.setInterpolator(new CycleInterpolator(3));
        shakeAnimation.setDuration(500);
        protocolView.setOnProtocolTextClickListener(new ProtocolView.ProtocolClickListener() {
            @Override
            public void onFirstLinkClick() {
                AnalyticsEvents.trackLoginPageUserServiceProtocol(LoginPwdActivity.this);
                ProtocolActivity.start(LoginPwdActivity.this, ProtocolActivity.serviceTermsUrl);
            }

            @Override
            public void onLastLinkClick() {
                AnalyticsEvents.trackLoginPagePrivacyProtocol(LoginPwdActivity.this);
                ProtocolActivity.start(LoginPwdActivity.this, ProtocolActivity.privacyPolicyUrl);
            }
        });

        phoneInput.setOnRegionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                RegionSelectActivity.start(LoginPwdActivity.this);
            }
        });

        phoneInput.addPhoneTextWatcher(new PasswordTextWatcher() {
            @Override
            public void afterTextChanged(final Editable s) {
                // Each watcher reads its own field from the Editable and the other field from its
                // view, so edits in either field keep the button state right.
                loginButton.setEnabled(!TextUtils.isEmpty(s) && !TextUtils.isEmpty(passwordInput.getPassword()));
            }
        });
        passwordInput.addPasswordTextWatcher(new PasswordTextWatcher() {
            @Override
            public void afterTextChanged(final Editable s) {
                loginButton.setEnabled(!TextUtils.isEmpty(s) && !TextUtils.isEmpty(phoneInput.getPhoneNo()));
            }
        });

        // A phone passed in the intent takes priority over the last number remembered on the
        // device.
        if (!TextUtils.isEmpty(intentPhone)) {
            phoneInput.setPhoneNo(intentPhone);
        } else {
            String phone = DeviceUtils.getLastPhoneNo(this);
            if (!TextUtils.isEmpty(phone)) {
                phoneInput.setPhoneNo(phone);
            }
        }

        if (!TextUtils.isEmpty(intentPassword)) {
            passwordInput.setPassword(intentPassword);
        }

        // Overseas builds hide message-code login, the protocol view and WeChat login; the
        // agreement checks in requestUserLogin are skipped to match.
        if (PicameraUtils.isOverseas()) {
            msgCodeLoginView.setVisibility(View.GONE);
            protocolView.setVisibility(View.GONE);
            thirdPartyLoginLine.setVisibility(View.GONE);
            wechatIcon.setVisibility(View.GONE);
        }

        // A separate setting hides only the third-party login row and icon, in any region.
        if (PicameraUtils.isThirdPartyLoginHidden()) {
            thirdPartyLoginLine.setVisibility(View.GONE);
            wechatIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.view_confirm:
                // Null means no security code; one is sent only after slider validation.
                requestUserLogin(null);
                break;
            case R.id.view_forgot_password:
                openForgotPassword();
                break;
            case R.id.view_login_with_msg_code:
                openMessageCodeLogin();
                break;
            case R.id.view_wechat_icon:
                launchWechatLogin();
                break;
            case R.id.view_create_account:
                // The captcha screen receives 1 from create-account and 2 from forgot-password.
                CaptchaObtainActivity.launch(this, 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before the layout is set, so any setup that runs afterwards can see
        // intentPhone and intentPassword.
        readIntentExtras();
        setContentView(R.layout.activity_login_password);
        mainHandler = new Handler(Looper.getMainLooper());
        daoSession = App.getInstance().getDbSession();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on each resume, so a region picked in RegionSelectActivity shows on return.
        phoneInput.setRegion(App.getInstance().getRegionInfo().getPhoneCode());
        // Finishes a WeChat authorization started by launchWechatLogin when this screen comes back
        // to the front.
        if (WXEntryActivity.hasAuthorizeInfo()) {
            Logger.info(TAG, "onResume: has wechat authorize info,do checking binding.");
            WechatLogin wechatLogin = new WechatLogin();
            wechatLogin.doWechatLogin(WXEntryActivity.getAuthorizeInfo(), new WechatLogin.Callback() {
                @Override
                public void onStart() {
                    loadingView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFail(String msg) {
                    ToastUtils.show(msg);
                    loadingView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onLoginSuccess(boolean hasBind, String token, TokenInfo openid) {
                    Logger.info(TAG, String.format("onComplete: hasBind:%b, openid:%s", hasBind, openid == null ? "tokenInfo is null" : openid.getOpenid()));
                    // A bound account goes through the same chain as password login, starting at
                    // saveUserCookies; an unbound one is sent to the binding screen with its token
                    // and openid.
                    if (hasBind){
                        Logger.info(TAG, "onComplete: go login logic");
                        saveUserCookies(openid);
                        ActionLogger.log(getString(R.string.log_login));
                    } else {
                        loadingView.setVisibility(View.INVISIBLE);
                        BindAccountActivity.start(LoginPwdActivity.this, token, openid.getOpenid());
                    }
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing all callbacks with a null token drops pending toast posts, so stopped screens
        // show no late messages.
        mainHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Token-expiry notices from the base class are only logged here, since no user is logged in on
     * this screen yet.
     */
    @Override
    public void onAliIoTTokenInvalid() {
        Logger.warn(TAG, "onAliIoTTokenInvalid: invalid in login page, ignore.");
    }

    @Override
    public void onSkyRefreshTokenInvalid() {
        Logger.warn(TAG, "onSkyRefreshTokenInvalid: invalid in login page, ignore.");
    }
}
