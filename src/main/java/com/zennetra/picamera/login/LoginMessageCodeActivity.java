/*
 * Signs a user in by phone number and SMS verification code, or by WeChat authorization, and then
 * carries the new session through to the home screen. A confirmed code login posts region, phone
 * and code to the login API; an accepted token, or a WeChat token whose account is already bound,
 * goes to saveUserCookies, which requests the account detail, which saves the user to the local
 * database, which exchanges the open id for an IoT platform login, which loads the device list and
 * banner config before launching HomeActivity and finishing. The session, database and HTTP steps
 * run their blocking work on the io scheduler and deliver results on the main thread. The loading
 * view is shown when a login starts and hidden by the failure branches, and onStop clears the
 * subscriptions added to compositeDisposable and any pending handler posts.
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

import com.aliyun.alink.linksdk.cmp.core.util.RandomStringUtil;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.google.gson.JsonObject;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.AgreeProtocolActivity;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.account.LoginUser;
import com.zennetra.picamera.account.UserEntity;
import com.zennetra.picamera.analytics.AnalyticsEvents;
import com.zennetra.picamera.bean.account.DataHolderResponse;
import com.zennetra.picamera.bean.UserInfo2;
import com.zennetra.picamera.banner.AllBannerConfig;
import com.zennetra.picamera.banner.BannerConfigUtils;
import com.zennetra.picamera.banner.BannerGroup;
import com.zennetra.picamera.banner.BannerResponse;
import com.zennetra.picamera.device.AliCloudSdk;
import com.zennetra.picamera.greendao.database.TbUserDao;
import com.zennetra.picamera.greendao.database.DaoSession;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.home.tabcamera.DeviceLoader;
import com.zennetra.picamera.login.model.ErrorMessageUtil;
import com.zennetra.picamera.login.model.ExpireTimeResponse;
import com.zennetra.picamera.login.model.LoginRequest;
import com.zennetra.picamera.login.view.LoginMessageCodeInputView;
import com.zennetra.picamera.login.view.LoginPhoneInputView2;
import com.zennetra.picamera.login.view.PasswordTextWatcher;
import com.zennetra.picamera.login.view.ProtocolView;
import com.zennetra.picamera.mine.ProtocolActivity;
import com.zennetra.picamera.skyhttp.RequestBodyFactory;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.skyhttp.api.LoginApi;
import com.zennetra.picamera.skyhttp.AuthModels.LoginResponse;
import com.zennetra.picamera.skyhttp.SessionManager;
import com.zennetra.picamera.login.model.TokenInfo;
import com.zennetra.picamera.utils.AccountUtils;
import com.zennetra.picamera.utils.ActionLogger;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.LoginNavigator;
import com.zennetra.picamera.utils.PackageUtils;
import com.zennetra.picamera.utils.PicameraUtils;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.LoginLimitView;
import com.zennetra.picamera.view.ToastUtils;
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
import io.reactivex.schedulers.Schedulers;

import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Handles its own clicks and keyboard editor actions, so the confirm, account-login and WeChat
 * views share onClick and both input views share onEditorAction.
 */
public class LoginMessageCodeActivity extends AgreeProtocolActivity implements View.OnClickListener,
        TextView.OnEditorActionListener {
    private static final String TAG = LoginMessageCodeActivity.class.getSimpleName();
    /**
     * Read once when the class loads; when true, both start methods forward to the password login
     * screen, and other checks in this class relax phone format and agreement through
     * PicameraUtils.isTestMode().
     */
    private static final boolean testMode = PicameraUtils.isTestMode();//测试模式去掉验证码直接输入密码
    private LoginMessageCodeInputView messageCodeInput = null;
    private LoginPhoneInputView2 phoneInput = null;
    private LoadingView loadingView;
    private ProtocolView protocolView;
    private TextView confirmButton = null;
    /**
     * Receives a wait period in milliseconds whenever a login or code response carries code 11144.
     */
    private LoginLimitView loginLimitView;
    /**
     * Built in initUI and played on the protocol view when a login is attempted without agreement.
     */
    private Animation shakeAnimation;
    /**
     * Taken from the app-wide database session in onCreate and used on an io thread by
     * saveDbUserInfo.
     */
    private DaoSession daoSession;
    /**
     * Main-looper handler used to run error UI from callbacks; its pending posts are removed in
     * onStop.
     */
    private Handler handler = null;
    /**
     * Written on an io thread by requestBannerInfos when the fetch returns code 200, and read by
     * resolveBannerGroup on completion; it stays null without a successful response, and the
     * database copy is then used.
     */
    private AllBannerConfig bannerData;

    /**
     * Opens this screen from any context; in test mode it forwards to the password login screen
     * instead and this activity is not created.
     */
    public static void start(Context context) {
        //测试模式去掉验证码
        if (testMode) {
            LoginPwdActivity.start(context);
            return;
        }
        Intent intent = new Intent(context, LoginMessageCodeActivity.class);
        context.startActivity(intent);
    }

    /**
     * Same routing as start, but NEW_TASK plus CLEAR_TASK make the login screen the only activity
     * in a fresh task, so Back cannot return to screens opened before it.
     */
    public static void startClearTask(Context context) {
        //测试模式去掉验证码
        if (testMode) {
            LoginPwdActivity.startClearTask(context);
            return;
        }
        Intent intent = new Intent(context, LoginMessageCodeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Only sets the layout, the handler and the database session; the views are bound in initUI.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_message_code);
        // Created here so callbacks posted before onStop have a main-thread target.
        handler = new Handler(Looper.getMainLooper());
        daoSession = App.getInstance().getDbSession();
    }

    /**
     * Runs on every return to the screen, so a region chosen in RegionSelectActivity is shown, and
     * a WeChat authorization that arrived while the app was away is continued.
     */
    @Override
    protected void onResume() {
        super.onResume();
        phoneInput.setRegion(App.getInstance().getRegionInfo().getPhoneCode());
        // WXEntryActivity holds the result from the WeChat app; finding it here is how a request
        // sent by launchWechatLogin is picked up.
        if (WXEntryActivity.hasAuthorizeInfo()) {
            Logger.info(TAG, "onResume: has wechat authorize info,do checking banding.");
            WechatLogin wechatLogin = new WechatLogin();
            wechatLogin.doWechatLogin(WXEntryActivity.getAuthorizeInfo(), new WechatLogin.Callback() {
                @Override
                public void onLoginSuccess(boolean hasBind, String code, TokenInfo tokeninfo) {
                    Logger.info(TAG, String.format("onComplete: hasBind:%b, openid:%s", hasBind, tokeninfo == null ? "tokenInfo is null" : tokeninfo.getOpenid()));
                    // A bound account joins the same chain as a code login by storing the token;
                    // an unbound one hands the code and open id to BindAccountActivity, and the
                    // spinner is hidden because this screen no longer drives the flow.
                    if (hasBind) {
                        Logger.info(TAG, "onComplete: go login logic");
                        saveUserCookies(tokeninfo);
                    } else {
                        loadingView.setVisibility(View.INVISIBLE);
                        BindAccountActivity.start(LoginMessageCodeActivity.this, code, tokeninfo.getOpenid());
                    }
                }

                @Override
                public void onFail(String message) {
                    ToastUtils.show(message);
                    loadingView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onStart() {
                    loadingView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Persists the fetched profile and continues the chain: region setup and the database write
     * run on an io thread, then the emitted open id is passed to authorize2Ali on the main thread.
     */
    private void saveDbUserInfo(UserInfo2 userInfo) {//保存用户信息
        Logger.debug(TAG, "saveDbUserInfo: " + userInfo);
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                // Country and phone code are set from the logged-in account before its row is
                // written.
                AliCloudSdk.initCountry(userInfo.getPhoneCode());
                AccountUtils.savePhoneCode(userInfo.getPhoneCode());

                //save user info to database//
                AbstractDao selfDao = daoSession.getTbUserDao();
                // Looks up an existing row by user id so a repeated login updates that row instead
                // of inserting another.
                List list = selfDao.queryBuilder().where(TbUserDao.Properties.Id.eq(userInfo.getId())).list();
                if (list == null || list.isEmpty()) {
                    UserEntity userEntity = new UserEntity();
                    userEntity.setId(userInfo.getId());
                    userEntity.setOpenId(userInfo.getOpenId());
                    // An empty nickname is replaced on insert only, for example mobile 12345678901
                    // with no nickname gives user12345678901; the update branch copies the
                    // nickname as received.
                    userEntity.setNickName(TextUtils.isEmpty(userInfo.getNickName()) ? "user" + userInfo.getMobile() : userInfo.getNickName());
                    userEntity.setMobile(userInfo.getMobile());
                    userEntity.setAvatar(userInfo.getAvatar());
                    userEntity.setEmail(userInfo.getUserEmail());
                    userEntity.setPhoneCode(userInfo.getPhoneCode());
                    userEntity.setCreateTime(userInfo.getCreateTime());
                    selfDao.insert(userEntity);
                } else {//更新数据
                    // Only the first matching row is updated.
                    UserEntity entity = (UserEntity) list.get(0);
                    entity.setOpenId(userInfo.getOpenId());
                    entity.setNickName(userInfo.getNickName());
                    entity.setMobile(userInfo.getMobile());
                    entity.setAvatar(userInfo.getAvatar());
                    entity.setEmail(userInfo.getUserEmail());
                    entity.setPhoneCode(userInfo.getPhoneCode());
                    entity.setCreateTime(userInfo.getCreateTime());
                    selfDao.update(entity);
                }

                // The open id emitted here is used by authorize2Ali as the auth code for the IoT
                // login.
                e.onNext(userInfo.getOpenId());
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registered so onStop can dispose the save and stop the follow-on step
                        // from running in onNext.
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(String openid) {
                        authorize2Ali(openid);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        ToastUtils.show(e.getMessage());
                        // A database or SDK exception ends the chain here, so the spinner has to
                        // be hidden.
                        loadingView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Stores the session built from the token and then requests the account detail; both the code
     * login and the already-bound WeChat path call it.
     */
    private void saveUserCookies(TokenInfo tokenInfo) {
        Logger.info(TAG, "saveUserCookies");
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                LoginUser user = new LoginUser(tokenInfo);
                // The user is saved first; requestAccountDetail is only called after this emits
                // true.
                SessionManager.getInstance().saveUser(user);
                e.onNext(true);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean isSuccess) {
                        requestAccountDetail();//user info
                    }

                    @Override
                    public void onError(final Throwable e) {
                        e.printStackTrace();
                        // Posted through the handler so the toast and spinner change run on the
                        // main looper, and are dropped if onStop removes the callbacks first.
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
     * Binds views, wires listeners and sets the starting enabled state; phoneInput must be bound
     * here before onResume sets its region.
     */
    @Override
    protected void initUI() {
        messageCodeInput = (LoginMessageCodeInputView) findViewById(R.id.view_message_code_input);
        messageCodeInput.setOnEditorActionListener(this);
        phoneInput = (LoginPhoneInputView2) findViewById(R.id.view_phone_no_input);
        phoneInput.setOnEditorActionListener(this);
        loadingView = findViewById(R.id.view_loading);
        protocolView = (ProtocolView) findViewById(R.id.view_user_protocol);
        confirmButton = (TextView) findViewById(R.id.view_confirm);
        loginLimitView = findViewById(R.id.view_login_limit);
        //动画效果
        shakeAnimation = new TranslateAnimation(0, 15, 0, 0);
        // Combined with the 0 to 15 px translation, a cycle interpolator of 3 makes the view swing
        // between -15 and +15 px three times within 500 ms, about 167 ms per swing, ending at its
        // origin.
        shakeAnimation.setInterpolator(new CycleInterpolator(3));
        shakeAnimation.setDuration(500);

        protocolView.setOnProtocolTextClickListener(new ProtocolView.ProtocolClickListener() {
                    @Override
                    public void onLastLinkClick() {
                        AnalyticsEvents.trackLoginPagePrivacyProtocol(LoginMessageCodeActivity.this);
                        ProtocolActivity.start(LoginMessageCodeActivity.this, ProtocolActivity.privacyPolicyUrl);
                    }

                    @Override
                    public void onFirstLinkClick() {
                        AnalyticsEvents.trackLoginPageUserServiceProtocol(LoginMessageCodeActivity.this);
                        ProtocolActivity.start(LoginMessageCodeActivity.this, ProtocolActivity.serviceTermsUrl);
                    }
                }
        );

        // Login starts disabled and is enabled only while both the phone and code fields hold
        // text, through the two watchers below.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(this);

        //send captcha button
        messageCodeInput.setSendCaptchaViewEnable(false);
        // The send-code view also starts disabled; the phone watcher enables it once a number is
        // typed.
        messageCodeInput.setSendMessageCodeClickListener(sendCodeListener);

        //user login with account
        findViewById(R.id.view_account_login).setOnClickListener(this);

        //wechat login
        findViewById(R.id.view_wechat_icon).setOnClickListener(this);

        //select region
        phoneInput.setOnRegionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegionSelectActivity.start(LoginMessageCodeActivity.this);
            }
        });

        phoneInput.addPhoneTextWatcher(new PasswordTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text counts here; the 11-digit format is only checked when sending
                // a code or logging in.
                boolean isActive = !TextUtils.isEmpty(s);
                //active send message code button
                if (!messageCodeInput.isCounting()) {
                    // While a countdown runs the send-code view keeps its state, so editing the
                    // number cannot re-enable it early.
                    messageCodeInput.setSendCaptchaViewEnable(isActive);
                }

                // Requires both fields, like the code watcher, so the button state is right
                // whichever field changes last.
                confirmButton.setEnabled(isActive && !TextUtils.isEmpty(messageCodeInput.getMessageCode()));
            }
        });

        messageCodeInput.addMessageCodeTextWatcher(new PasswordTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                boolean isActive = !TextUtils.isEmpty(s) && !TextUtils.isEmpty(phoneInput.getPhoneNo());
                confirmButton.setEnabled(isActive);
            }
        });

        //手机号码
        String phone = DeviceUtils.getPhoneNumber(this);
        // Pre-fills the device's own number when one is available; an empty result leaves the
        // field untouched.
        if (!TextUtils.isEmpty(phone)) {
            phoneInput.setPhoneNo(phone);
        }

        // Test mode hides the agreement view, matching the skipped agreement check in
        // requestMessageCodeLogin.
        if (PicameraUtils.isTestMode()) {
            protocolView.setVisibility(View.GONE);
        }

        // Debug builds hide the WeChat entry points.
        if (PicameraUtils.isDebugMode()) {
            findViewById(R.id.view_third_party_login).setVisibility(View.GONE);
            findViewById(R.id.view_wechat_icon).setVisibility(View.GONE);
        }
    }


    /**
     * Validates the number, starts a 60 000 ms countdown on the send-code view and then requests
     * the SMS code; requestCaptcha resets the countdown on failure.
     */
    private View.OnClickListener sendCodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String phone = phoneInput.getPhoneNo();
            if (!TextUtils.isEmpty(phone)) {
                // matches tests the whole string, so exactly 11 digits pass: 12345678901 passes,
                // 1234567890 and +8612345678901 fail; test mode accepts any non-empty text.
                if (phone.matches("[\\d]{11}") || PicameraUtils.isTestMode()) {
                    // Started before the request so the send-code view is already counting while
                    // the request is in flight.
                    messageCodeInput.startCountdown(60 * 1000);
                    requestCaptcha(phone);
                } else {
                    ToastUtils.show(getString(R.string.phone_number_incorrect));
                }
            } else {
                ToastUtils.show(getString(R.string.please_input_phone_number));
            }
        }
    };

    /**
     * Routes the confirm, password-login and WeChat views registered in initUI.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_confirm) {
            AnalyticsEvents.trackLoginPageLogin(this);
            // Reads both fields at tap time; all validation happens inside
            // requestMessageCodeLogin.
            requestMessageCodeLogin(phoneInput.getPhoneNo(), messageCodeInput.getMessageCode());
        } else if (id == R.id.view_texture_player) {
        } else if (id == R.id.view_account_login) {
            LoginPwdActivity.start(this);
        } else if (id == R.id.view_wechat_icon) {
            launchWechatLogin();
        }
    }

    /**
     * Checks phone presence, phone format, code presence and agreement in that order, stopping
     * with a toast at the first failure; it then posts the login and, on a usable token, saves the
     * login type and starts saveUserCookies. The keyboard GO action reaches it too.
     */
    private void requestMessageCodeLogin(final String phoneNo, final String messageCode) {
        if (TextUtils.isEmpty(phoneNo)) {
            ToastUtils.show(getString(R.string.please_input_phone_number));
            return;
        }

        if (!phoneNo.matches("[\\d]{11}") && !PicameraUtils.isTestMode()) {
            ToastUtils.show(getString(R.string.phone_number_incorrect));
            return;
        }

        if (TextUtils.isEmpty(messageCode)) {
            // The code is passed as a format argument to the message, and it is empty on this
            // branch.
            ToastUtils.show(getString(R.string.invalid_message_code, messageCode));
            return;
        }

        // Without agreement the protocol view shakes and no request is sent; test mode skips this
        // check.
        if (!protocolView.isAgreed() && !PicameraUtils.isTestMode()) {
            protocolView.startAnimation(shakeAnimation);
            ToastUtils.show(getString(R.string.login_after_agree));
            return;
        }

        phoneInput.clearFocus();
        messageCodeInput.clearFocus();

        // Shown here and hidden by the failure branches below and later in the chain; on success
        // it stays up until HomeActivity is launched.
        loadingView.setVisibility(View.VISIBLE);

        Observable.create(new ObservableOnSubscribe<Response<LoginResponse>>() {
            @Override
            public void subscribe(ObservableEmitter<Response<LoginResponse>> e) throws Exception {
                Logger.debug(TAG, "requestUserLogin subscribe. phoneNo: " + phoneNo);
                LoginApi loginApi = RetrofitProvider.getDnsAppApi();
                // The region is read on the io thread; an empty region defaults to 86, so the
                // login request always carries a phone code.
                String region = phoneInput.getRegion();
                if (TextUtils.isEmpty(region)) {
                    region = "86";
                }

                LoginRequest request = new LoginRequest(region, phoneNo, messageCode);
                request.addTenantId("YOUR_DEV_TENANT_ID");

                Call<LoginResponse> call = loginApi.login(RequestBodyFactory.fromObject(request, LoginRequest.class));
                //注意这里执行的是同步我们本身就在异步线程中
                Response<LoginResponse> response = call.execute();
                e.onNext(response);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<LoginResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(Response<LoginResponse> response) {
                        Logger.info(TAG, "login response");
                        // The result is ignored when isResumedState() is false, and the loading
                        // view is then left as it is.
                        if (!isResumedState()) {
                            return;
                        }
                        // Transport status is checked before the body; ErrorMessageUtil picks the
                        // text, given the failure string with the status appended as fallback,
                        // e.g. a 500 offers the failure text followed by 500.
                        if (HttpURLConnection.HTTP_OK != response.code()) {
                            Log.w(TAG, "requestUserLogin failed. http response status: " + response.code());
                            ToastUtils.show(ErrorMessageUtil.getErrorMessage(response.code(), getString(R.string.loading_response_failed) + response.code()));
                            loadingView.setVisibility(View.INVISIBLE);
                            return;
                        }

                        final LoginResponse tokenResp = response.body();
                        if (tokenResp == null) {
                            ToastUtils.show(getString(R.string.loading_request_failed));
                            loadingView.setVisibility(View.INVISIBLE);
                            return;
                        }

                        // Body code 11144 shows the limit view instead of a toast; the wait is
                        // limitTime in seconds, 60 when data is missing or not an integer, e.g.
                        // "90" gives showLimit(90000) and "abc" gives showLimit(60000).
                        if (11144 == tokenResp.getCode()) {
                            TokenInfo info = tokenResp.getData();
                            int expire = 60;
                            if (info != null) {
                                try {
                                    expire = Integer.valueOf(info.getLimitTime());
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                            loadingView.setVisibility(View.INVISIBLE);
                            loginLimitView.showLimit(expire * 1000);
                            return;
                        }

                        // Past the limit case the body code must itself be 200; otherwise the
                        // server message, or a generic failure text when it is empty, is offered
                        // as fallback.
                        if (HttpURLConnection.HTTP_OK != tokenResp.getCode()) {
                            Log.w(TAG, "requestUserLogin failed. http response. tokenResp code: " + tokenResp.getCode());
                            ToastUtils.show(ErrorMessageUtil.getErrorMessage(tokenResp.getCode(),
                                    TextUtils.isEmpty(tokenResp.getMessage()) ? getString(R.string.loading_failed) : tokenResp.getMessage()));
                            loadingView.setVisibility(View.INVISIBLE);
                            return;
                        }

                        final TokenInfo tokenInfo = tokenResp.getData();
                        if (tokenInfo == null) {
                            Log.w(TAG, "requestUserLogin failed. tokenInfo: null");
                            ToastUtils.show(getString(R.string.login_request_token_failed));
                            loadingView.setVisibility(View.INVISIBLE);
                            return;
                        }

                        // Stored as the ordinal of CAPTCHA, so reordering LoginType would change
                        // the meaning of saved values.
                        LoginNavigator.saveLoginType(LoginMessageCodeActivity.this, LoginNavigator.LoginType.CAPTCHA.ordinal());

                        //save user cookies//
                        saveUserCookies(tokenInfo);
                        // Logged once the token is accepted, before the later steps of the chain
                        // have run.
                        ActionLogger.logAction(getString(R.string.log_login));
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Network or parsing failures from the io thread arrive here with the
                        // spinner still visible.
                        ToastUtils.show(e.getMessage());
                        loadingView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Exchanges the open id from saveDbUserInfo for an IoT platform session through
     * LoginBusiness.authCodeLogin; success loads the device list, failure shows the message from
     * the SDK.
     */
    private void authorize2Ali(String authCode) {
        Logger.debug(TAG, "authorize2Ali");
        LoginBusiness.authCodeLogin(authCode, new ILoginCallback() {

            @Override
            public void onLoginSuccess() {
                loadTabCamera();
            }

            @Override
            public void onLoginFailed(int code, final String message) {
                Log.w(TAG, "authorize2Ali onLoginFailed code: " + code + ", failed: " + message);
                // Failure UI is skipped when the screen is not resumed; otherwise it is posted
                // through the handler to run on the main looper and be removed by onStop.
                if (!isResumedState()) {
                    return;
                }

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
     * Asks the server to send an SMS code while the countdown started by sendCodeListener runs;
     * every outcome except body code 200 resets that countdown.
     */
    private void requestCaptcha(final String phoneNo) {
        Logger.debug(TAG, "phoneNo: " + phoneNo);
        Observable.create(new ObservableOnSubscribe<ExpireTimeResponse>() {
            @Override
            public void subscribe(ObservableEmitter<ExpireTimeResponse> e) throws Exception {
                LoginApi service = RetrofitProvider.getDnsAppApi();
                JsonObject jsonObject = new JsonObject();
                // phoneCode is sent only when a region is set; unlike the login request there is
                // no 86 fallback.
                if (!TextUtils.isEmpty(phoneInput.getRegion())) {
                    jsonObject.addProperty("phoneCode", phoneInput.getRegion());
                }
                jsonObject.addProperty("phone", phoneNo);
                jsonObject.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");
                Call<ExpireTimeResponse> call = service.requestCaptcha(RequestBodyFactory.fromJson(jsonObject));

                // Carries only the HTTP status so an empty body still reaches onNext with a code,
                // e.g. a 502 without a body gives code 502, the send-failure fallback toast and a
                // reset countdown.
                ExpireTimeResponse tokenResponse = new ExpireTimeResponse();
                Response<ExpireTimeResponse> response = call.execute();

                final ExpireTimeResponse captchaResponse = response.body();

                tokenResponse.setCode(response.code());

                // If the subscription was disposed during the blocking call, nothing is emitted
                // and onComplete is not called.
                if (e.isDisposed()) {
                    Logger.warn(TAG, "captcha request been disposed");
                    return;
                }
                if (captchaResponse == null) {
                    //handle network error
                    e.onNext(tokenResponse);
                } else {
                    e.onNext(captchaResponse);
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ExpireTimeResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(ExpireTimeResponse data) {
                        // Same limit handling as the login response, but the wait comes from
                        // expireTime, and the send countdown is reset as well.
                        if (11144 == data.getCode()) {
                            int expire = 60;
                            if (data.getData() != null) {
                                try {
                                    expire = Integer.valueOf(data.getData().getExpireTime());
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                            loadingView.setVisibility(View.INVISIBLE);
                            messageCodeInput.resetCountdown();
                            loginLimitView.showLimit(expire * 1000);
                            return;
                        }

                        // Code 11204 offers the busy text as fallback and resets the countdown.
                        if (11204 == data.getCode()) {
                            ToastUtils.show(ErrorMessageUtil.getErrorMessage(data.getCode(), getString(R.string.failure_business_busy)));
                            messageCodeInput.resetCountdown();
                            return;
                        }

                        // Success leaves the 60 s countdown running while the user types the
                        // received code.
                        if (HttpURLConnection.HTTP_OK == data.getCode()) {
                            return;
                        }

                        ToastUtils.show(ErrorMessageUtil.getErrorMessage(data.getCode(),
                                TextUtils.isEmpty(data.getMessage()) ? getString(R.string.failure_send_message_code) : data.getMessage()));
                        messageCodeInput.resetCountdown();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error(TAG, "onError :" + e.getMessage());
                        e.printStackTrace();
                        // An UnknownHostException gets the disconnected text; any other exception
                        // gets the generic send-failure text.
                        ToastUtils.show(e instanceof UnknownHostException ? getString(R.string.internet_disconnect) : getString(R.string.failure_send_message_code));
                        messageCodeInput.resetCountdown();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Runs whenever the screen stops; only subscriptions added in onSubscribe are disposed, along
     * with every pending handler post.
     */
    @Override
    protected void onStop() {
        super.onStop();
        //clear disposable//
        compositeDisposable.clear();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * GO from either input tries the login with both fields; NEXT moves focus to the code input.
     * Returning false lets the view also apply its default handling for the action.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        Logger.debug(TAG, "onEditorAction: " + actionId);
        if (actionId == EditorInfo.IME_ACTION_GO) {
            requestMessageCodeLogin(phoneInput.getPhoneNo(), messageCodeInput.getMessageCode());
        } else if (actionId == EditorInfo.IME_ACTION_NEXT) {
            messageCodeInput.requestFocus();
        }
        return false;
    }

    /**
     * Overrides the base reaction so a token-invalid signal on this screen only writes a warning.
     */
    @Override
    public void onSkyRefreshTokenInvalid() {
        //ignore
        Logger.warn(TAG, "onSkyRefreshTokenInvalid: invalid in login page, ignore.");
    }

    @Override
    public void onAliIoTTokenInvalid() {
        //ignore
        Logger.warn(TAG, "onAliIoTTokenInvalid: invalid in login page, ignore.");
    }

    /**
     * 启动微信登陆
     */
    private void launchWechatLogin() {
        // Requires agreement first, then an installed WeChat app; only then is an authorization
        // request sent, and its result is picked up in onResume.
        if (!protocolView.isAgreed()) {
            protocolView.startAnimation(shakeAnimation);
            ToastUtils.show(getString(R.string.login_after_agree));
            return;
        }

        boolean isWechatInstalled = PackageUtils.isAppInstalled("com.tencent.mm");
        if (!isWechatInstalled) {
            ToastUtils.show(getString(R.string.hint_wechat_not_installed));
            return;
        }

        String appId = "YOUR_WECHAT_APP_ID";
        // The app id is registered with the WeChat SDK against the application context before any
        // request is sent.
        IWXAPI wxapi = WXAPIFactory.createWXAPI(App.getInstance(), appId);
        wxapi.registerApp(appId);

        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo requests profile access; state is a random 6-character string carried
        // with the request.
        req.scope = "snsapi_userinfo";
        req.state = RandomStringUtil.getRandomString(6);
        wxapi.sendReq(req);
    }

    /**
     * Moves on to the banner step whether the device list load succeeds or fails, so a device
     * error does not stop the way to the home screen.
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

    //获取用户信息
    private void requestAccountDetail() {
        // Fetches the logged-in profile through the app gateway and checks HTTP status, body
        // presence and code, data presence and a non-empty id in that order; only then is the
        // profile saved and set on App.
        Observable.create(new ObservableOnSubscribe<Response<DataHolderResponse>>() {
            @Override
            public void subscribe(ObservableEmitter<Response<DataHolderResponse>> e) throws Exception {
                Call<DataHolderResponse> call = RetrofitProvider.getAppGatewayApi().getAccountDetail();
                Response<DataHolderResponse> response = call.execute();
                e.onNext(response);
            }
        }).subscribeOn(Schedulers.io())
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
                            ToastUtils.show(ErrorMessageUtil.getErrorMessage(response.code(), getString(R.string.retrieve_user_failed) + response.code()));
                            loadingView.setVisibility(View.INVISIBLE);
                            return;
                        }

                        DataHolderResponse accountResp = response.body();
                        if (accountResp == null || HttpURLConnection.HTTP_OK != accountResp.getCode()) {
                            // an empty body has no code of its own, fall back to the http status
                            int code = accountResp == null ? response.code() : accountResp.getCode();
                            Log.w(TAG, "requestAccountDetail requestAccountDetail failed. response: " + response);
                            ToastUtils.show(ErrorMessageUtil.getErrorMessage(code,
                                    getString(R.string.retrieve_user_info_failed) + code));
                            loadingView.setVisibility(View.INVISIBLE);
                            return;
                        }

                        final UserInfo2 userInfo = accountResp.getData();
                        if (userInfo == null) {
                            Log.w(TAG, "requestAccountDetail requestAccountDetail failed. userInfo: null. response: " + response);
                            ToastUtils.show(getString(R.string.retrieve_user_info_failed));
                            loadingView.setVisibility(View.INVISIBLE);
                            return;
                        }

                        // An empty id cannot key the user row, so the chain stops before
                        // saveDbUserInfo.
                        if (TextUtils.isEmpty(userInfo.getId())) {
                            Log.w(TAG, "requestAccountDetail requestAccountDetail failed. userInfo.getId(): null. response: " + response);
                            ToastUtils.show(getString(R.string.user_id_is_empty));
                            loadingView.setVisibility(View.INVISIBLE);
                            return;
                        }

                        //save user basic info//
                        saveDbUserInfo(userInfo);
                        // saveDbUserInfo runs asynchronously, so App holds the profile before the
                        // database row is written.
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
     * Prefers the home page group from the freshly fetched config and falls back to the stored
     * group when nothing was fetched or the config has no normal banner.
     */
    private BannerGroup resolveBannerGroup() {
        if (bannerData != null && bannerData.getNormalBanner() != null) {
            return bannerData.getNormalBanner().getHomePageBanner();
        }
        return BannerConfigUtils.getHomePageBannerFromDb();
    }

    private void requestBannerInfos() {
        //获取首页banner//
        Logger.debug(TAG, "requestBannerInfos");
        // Subscribes and observes on io, so bannerData is written and HomeActivity is started from
        // an io thread.
        BannerConfigUtils.fetchBannerConfig()
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe(new Observer<BannerResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BannerResponse sresponse) {
                        // A null or non-200 response leaves bannerData unchanged, so the database
                        // group is used.
                        if (sresponse != null && HttpURLConnection.HTTP_OK == sresponse.getCode()) {
                            bannerData = sresponse.getConfig();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // On failure the home screen opens through launchWithCamera with true and
                        // no banner group, and this screen finishes.
                        HomeActivity.launchWithCamera(LoginMessageCodeActivity.this, true);
                        LoginMessageCodeActivity.this.finish();
                    }

                    @Override
                    public void onComplete() {
                        // Completion launches home with the resolved group and false, then
                        // finishes so Back does not return to login.
                        BannerGroup group = resolveBannerGroup();
                        HomeActivity.launchWithBanner(LoginMessageCodeActivity.this, false, group);
                        LoginMessageCodeActivity.this.finish();
                    }
                });
    }


}
