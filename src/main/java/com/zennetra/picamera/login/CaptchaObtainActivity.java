/*
 * Runs the phone-verification step for two flows chosen by an intent extra: registering a new
 * account (type 1) or verifying a phone before a password reset (type 2). The send-code link first
 * asks the server whether the number is registered. It sends an SMS code and starts a 60-second
 * countdown only when that state fits the type. The confirm button repeats the registration check,
 * then has the server check the code, and on success hands phone and code to
 * PasswordUpdateActivity and finishes. Each request runs blocking on the io scheduler and reports
 * on the main thread, where a shared loading view and toasts show progress and errors.
 */
package com.zennetra.picamera.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sky.clientcommon.JsonUtil;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.AnalyticsEvents;
import com.zennetra.picamera.api.ApiResult;
import com.zennetra.picamera.login.model.ErrorMessageUtil;
import com.zennetra.picamera.login.model.ExpireTimeResponse;
import com.zennetra.picamera.login.view.LoginMessageCodeInputView;
import com.zennetra.picamera.login.view.LoginPhoneInputView2;
import com.zennetra.picamera.login.view.PasswordTextWatcher;
import com.zennetra.picamera.login.view.ProtocolView;
import com.zennetra.picamera.mine.ProtocolActivity;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodyFactory;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.skyhttp.api.LoginApi;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.PicameraUtils;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.LoginLimitView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Handles clicks only for the confirm button; the send-code link gets its own anonymous listener
 * in initUI.
 */
public class CaptchaObtainActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = CaptchaObtainActivity.class.getSimpleName();

    private TextView confirmButton = null;
    private CommonTitleView titleView = null;
    private LoginPhoneInputView2 phoneInput = null;
    private LoginMessageCodeInputView messageCodeInput = null;
    private ProtocolView protocolView = null;
    private LoadingView loadingView = null;
    private LoginLimitView loginLimitView = null;

    /**
     * Built once in initUI and replayed on the protocol view each time a registration attempt is
     * made without agreeing.
     */
    private Animation shakeAnimation;

    // 1: 注册新账号, 2: 手机验证（重置密码）
    private int activityType = 1;

    /**
     * Any type other than 1 or 2 leaves the title and protocol view as the layout sets them, and
     * makes the account-check handlers take no branch.
     */
    public static void launch(Context context, int type) {
        Intent intent = new Intent(context, CaptchaObtainActivity.class);
        intent.putExtra("extra_activity_type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activityType is read before the layout is set, because initUI and every later handler
        // branch on it.
        readActivityType();
        setContentView(R.layout.activity_captcha_obtain);
    }

    @Override
    protected void initUI() {
        titleView = findViewById(R.id.view_title);
        confirmButton = findViewById(R.id.view_confirm);
        confirmButton.setText(getString(R.string.next_step));
        phoneInput = findViewById(R.id.view_phone_no_input);
        messageCodeInput = findViewById(R.id.view_message_code_input);
        protocolView = findViewById(R.id.view_user_protocol);
        loadingView = findViewById(R.id.view_loading);
        loginLimitView = findViewById(R.id.view_login_limit);
        // Confirm stays disabled until both phone and code hold text; the two watchers below
        // re-evaluate it on every edit.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(this);

        // Starts disabled; the phone watcher enables it once any number is typed.
        messageCodeInput.setSendCaptchaViewEnable(false);
        messageCodeInput.setSendMessageCodeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNo = phoneInput.getPhoneNo();
                if (TextUtils.isEmpty(phoneNo)) {
                    ToastUtils.show(getString(R.string.please_input_phone_number));
                    return;
                }
                // Outside overseas builds the number must be exactly 11 digits, e.g. "13812345678"
                // passes while "1381234567" (10 digits) or "+8613812345678" fails.
                if (!phoneNo.matches("[\\d]{11}") && !PicameraUtils.isOverseasVersion()) {
                    ToastUtils.show(getString(R.string.phone_number_incorrect));
                    return;
                }
                // No code is sent yet; the server must first confirm that the number's
                // registration state fits this screen's type.
                requestCodeIfAccountValid(phoneNo);
            }
        });

        // Slides 0 to 15 pixels horizontally, and CycleInterpolator(3) swings it back and forth
        // three times within the 500 ms, giving a shake.
        shakeAnimation = new TranslateAnimation(0, 15, 0, 0);
        shakeAnimation.setInterpolator(new CycleInterpolator(3));
        shakeAnimation.setDuration(500);

        protocolView.setOnProtocolTextClickListener(new ProtocolView.ProtocolClickListener() {
            @Override
            public void onFirstLinkClick() {
                AnalyticsEvents.trackLoginPageUserServiceProtocol(CaptchaObtainActivity.this);
                ProtocolActivity.start(CaptchaObtainActivity.this, ProtocolActivity.serviceTermsUrl);
            }

            @Override
            public void onLastLinkClick() {
                AnalyticsEvents.trackLoginPagePrivacyProtocol(CaptchaObtainActivity.this);
                ProtocolActivity.start(CaptchaObtainActivity.this, ProtocolActivity.privacyPolicyUrl);
            }
        });
        // After a region is picked, onResume reloads it from App so the choice shows on return.
        phoneInput.setOnRegionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegionSelectActivity.start(CaptchaObtainActivity.this);
            }
        });
        phoneInput.addPhoneTextWatcher(new PasswordTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                boolean hasPhoneNo = !TextUtils.isEmpty(s);
                // While a countdown runs, typing must not re-enable the link early, so its state
                // is left to the countdown.
                if (!messageCodeInput.isCounting()) {
                    messageCodeInput.setSendCaptchaViewEnable(hasPhoneNo);
                }
                // Both fields must be non-empty, the same rule the code watcher below applies from
                // its side.
                boolean enableConfirm = hasPhoneNo && !TextUtils.isEmpty(messageCodeInput.getMessageCode());
                confirmButton.setEnabled(enableConfirm);
            }
        });

        messageCodeInput.addMessageCodeTextWatcher(new PasswordTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                boolean enableConfirm = !TextUtils.isEmpty(s) && !TextUtils.isEmpty(phoneInput.getPhoneNo());
                confirmButton.setEnabled(enableConfirm);
            }
        });

        // Only registration shows the protocol, matching checkAccount, which demands agreement
        // only for type 1.
        if (activityType == 1) {
            titleView.setTitle(getString(R.string.register_new_account));
            protocolView.setVisibility(View.VISIBLE);
        } else if (activityType == 2) {
            titleView.setTitle(getString(R.string.phone_verify));
            protocolView.setVisibility(View.GONE);
        }

        // Prefills the field with the device's own number when one is available, which also fires
        // the phone watcher.
        String mobile = DeviceUtils.getPhoneNumber(this);
        if (!TextUtils.isEmpty(mobile)) {
            phoneInput.setPhoneNo(mobile);
        }
        // Overseas builds hide the protocol for every type, in line with the agreement checks that
        // skip overseas builds.
        if (PicameraUtils.isOverseasVersion()) {
            protocolView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_confirm) {
            checkAccount(phoneInput.getPhoneNo(), messageCodeInput.getMessageCode());
        }
    }

    /**
     * Validates the input, then asks the server whether the phone is registered; code 200 counts
     * as registered and 400 as not, both leading to onAccountCheckResult, while any other code
     * only shows an error toast.
     */
    private void checkAccount(final String phone, final String code) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(getString(R.string.please_input_phone_number));
            return;
        }
        if (!phone.matches("[\\d]{11}") && !PicameraUtils.isOverseasVersion()) {
            ToastUtils.show(getString(R.string.phone_number_incorrect));
            return;
        }

        if (TextUtils.isEmpty(code)) {
            // Reached only for an empty code, so the formatted message receives that empty string.
            ToastUtils.show(getString(R.string.invalid_message_code, code));
            return;
        }
        // Domestic registration needs the protocol accepted; the view shakes and nothing is sent
        // until it is.
        if (activityType == 1 && !protocolView.isAgreed() && !PicameraUtils.isOverseasVersion()) {
            protocolView.startAnimation(shakeAnimation);
            ToastUtils.show(getString(R.string.login_after_agree));
            return;
        }

        // Dropping focus before the spinner appears keeps further typing from changing the values
        // being checked.
        phoneInput.clearFocus();
        messageCodeInput.clearFocus();
        loadingView.setVisibility(View.VISIBLE);

        Single.create(new SingleOnSubscribe<BaseResponse>() {
            @Override
            public void subscribe(SingleEmitter<BaseResponse> emitter) throws Exception {
                // Blocking Retrofit call on the io thread; a missing body becomes a fresh
                // BaseResponse so the subscriber always gets a value, while an exception from
                // execute goes to the error consumer instead.
                Response<BaseResponse> response = RetrofitProvider.getDnsAppApi().checkMobileRegistered(phone).execute();
                BaseResponse baseResponse = new BaseResponse();
                if (response == null || response.body() == null) {
                    emitter.onSuccess(baseResponse);
                } else {
                    emitter.onSuccess(response.body());
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse response) throws Exception {
                        // The screen may be gone by the time the request returns, so no views are
                        // touched then.
                        if (isDestroyed()) {
                            return;
                        }

                        loadingView.setVisibility(View.GONE);

                        // Both 200 and 400 are normal answers here; only other codes are treated
                        // as failures and mapped through ErrorMessageUtil, with the server message
                        // or a generic fallback.
                        if (response.getCode() == 200)onAccountCheckResult(true, phone, code);
                        else if (response.getCode() == 400) onAccountCheckResult(false, phone, code);
                        else ToastUtils.show(ErrorMessageUtil.getErrorMessage(response.getCode(),
                                TextUtils.isEmpty(response.getMessage()) ? getString(R.string.check_account_failed) : response.getMessage()));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        loadingView.setVisibility(View.GONE);
                        ToastUtils.show(getString(R.string.check_account_failed));
                    }
                });
    }

    /**
     * Continues to the code check only when the registration state fits the flow: unregistered for
     * type 1, registered for type 2; a mismatch just shows a toast and the spinner is already
     * hidden.
     */
    private void onAccountCheckResult(boolean isAccountRegistered, String phone, String code) {
        Logger.debug(TAG, "activityType:" + activityType + " ,isRegister:" + isAccountRegistered);
        if (activityType == 1) {
            if (isAccountRegistered) {
                ToastUtils.show(getString(R.string.account_exist));
            } else verifyCaptcha(phone, code);
        } else if (activityType == 2) {
            if (isAccountRegistered) {
                verifyCaptcha(phone, code);
            } else {
                ToastUtils.show(getString(R.string.account_unregister));
            }
        }
    }

    /**
     * Repeats checkAccount's input checks, then posts code and phone to checkCaptcha; 200 opens
     * the password screen, 11144 shows a timed limit, and any other code shows a toast.
     */
    private void verifyCaptcha(String phone, String code) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(getString(R.string.please_input_phone_number));
            return;
        }
        if (!phone.matches("[\\d]{11}") && !PicameraUtils.isOverseasVersion()) {
            ToastUtils.show(getString(R.string.phone_number_incorrect));
            return;
        }

        if (TextUtils.isEmpty(code)) {
            ToastUtils.show(getString(R.string.invalid_message_code, code));
            return;
        }
        if (activityType == 1 && !protocolView.isAgreed() && !PicameraUtils.isOverseasVersion()) {
            protocolView.startAnimation(shakeAnimation);
            ToastUtils.show(getString(R.string.login_after_agree));
            return;
        }

        phoneInput.clearFocus();
        messageCodeInput.clearFocus();
        loadingView.setVisibility(View.VISIBLE);

        // Final copies let the anonymous subscriber pass the same values to goToPasswordUpdate.
        final String messageCode = code;
        final String mobile = phone;
        Observable.create(new ObservableOnSubscribe<ExpireTimeResponse>() {
            @Override
            public void subscribe(ObservableEmitter<ExpireTimeResponse> emitter) throws Exception {
                LoginApi loginApi = RetrofitProvider.getDnsAppApi();
                Call<ExpireTimeResponse> call = loginApi.checkCaptcha(messageCode, mobile);
                // Stands in for the answer when the call fails with an IOException or returns no
                // body, so onNext still runs and hides the spinner.
                ExpireTimeResponse defaultResponse = new ExpireTimeResponse(); // 无网络返回结果
                ExpireTimeResponse smsResponse;
                try {
                    // Only IOException is caught here; any other exception from execute reaches
                    // onError.
                    smsResponse = call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                    smsResponse = null;
                }

                // If the subscription was disposed while the call ran, nothing is emitted.
                if (emitter.isDisposed()) {
                    Logger.warn(TAG, "checkCaptcha been disposed");
                    return;
                }
                if (smsResponse == null) {
                    emitter.onNext(defaultResponse);
                } else {
                    emitter.onNext(smsResponse);
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ExpireTimeResponse>() {

                    // Kept so the handlers can remove exactly this subscription from
                    // compositeDisposable once it has been handled.
                    private Disposable disposable; // 迎合事件管理，避免网络回调时界面已经销毁

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                        // Held in the shared compositeDisposable so it can be disposed with the
                        // others.
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(ExpireTimeResponse smsResponse) {
                        Logger.debug(TAG, "smsResponse: " + JsonUtil.toJson(smsResponse));
                        // 网络回调时，界面可能销毁
                        if (isDestroyed()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        if (200 == smsResponse.getCode()) {
                            goToPasswordUpdate(mobile, messageCode);
                        } else if(11144 == smsResponse.getCode()) {
                            // Falls back to 60 s; an expireTime of "90" gives 90 and
                            // showLimit(90000), while a non-numeric value such as "abc" keeps 60
                            // and shows 60000 ms.
                            int seconds = 60;
                            if (smsResponse.getData() != null) {
                                try {
                                    seconds = Integer.valueOf(smsResponse.getData().getExpireTime());
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Hidden again, since the limit view now explains why the user must
                            // wait.
                            loadingView.setVisibility(View.INVISIBLE);
                            loginLimitView.showLimit(seconds * 1000);
                        } else {
                            String message = ErrorMessageUtil.getErrorMessage(smsResponse.getCode(),
                                    TextUtils.isEmpty(smsResponse.getMessage()) ? getString(R.string.check_failure) : smsResponse.getMessage());
                            ToastUtils.show(message);
                        }
                        // CompositeDisposable.remove also disposes the subscription, so this
                        // stream is released once handled.
                        compositeDisposable.remove(disposable);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        loadingView.setVisibility(View.GONE);
                        ToastUtils.show(getString(R.string.check_failure));
                        compositeDisposable.remove(disposable);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * The type goes along so the next screen knows whether it finishes a registration or a reset;
     * finish drops this screen from the back stack.
     */
    private void goToPasswordUpdate(String phone, String messageCode) {
        PasswordUpdateActivity.start(CaptchaObtainActivity.this, phone, messageCode, activityType);
        finish();
    }

    /**
     * Unlike checkAccount, a body code of 200 counts as registered and every other body code as
     * unregistered; only a missing response or body is reported as a failure.
     */
    private void requestCodeIfAccountValid(final String phone) {
        loadingView.setVisibility(View.VISIBLE);
        Single.create(new SingleOnSubscribe<ApiResult<Boolean>>() { // RxJava 介入
            @Override
            public void subscribe(SingleEmitter<ApiResult<Boolean>> emitter) throws Exception {
                // 执行同步网络请求
                Response<BaseResponse> response = RetrofitProvider.getDnsAppApi().checkMobileRegistered(phone).execute();
                ApiResult<Boolean> result = new ApiResult<>();
                result.setData(false);
                result.setSuccess(false);
                // No usable answer: success stays false and the message is the toast shown on the
                // main thread.
                if (response == null || response.body() == null) { // 断网，网络错误等
                    result.setMessage(getString(R.string.check_account_failed));
                } else {
                    result.setSuccess(true);
                    result.setData(response.body().getCode() == 200);
                }
                emitter.onSuccess(result); // 返回事件
            }
        }).observeOn(AndroidSchedulers.mainThread()) // 转到主线程
                .subscribeOn(Schedulers.io())       // 转到工作线程，执行同步网络请求
                .subscribe(new Consumer<ApiResult<Boolean>>() { // 接收网络请求返回
                    @Override
                    public void accept(ApiResult<Boolean> result) throws Exception {
                        loadingView.setVisibility(View.GONE);
                        if (!result.isSuccess()) { // 断网，网络错误等
                            ToastUtils.show(result.getMessage());
                            return;
                        }
                        boolean isAccountRegistered = result.getData();
                        loadingView.setVisibility(View.GONE);
                        // Only the two matching cases send a code; the other two explain why no
                        // SMS was sent.
                        if (( isAccountRegistered && activityType == 2)
                            ||(!isAccountRegistered && activityType == 1)) { // 合法注册或重置
                            // The countdown starts before the SMS request, and sendMessageCode
                            // resets it on every failure path.
                            messageCodeInput.startCountdown(60000L);
                            sendMessageCode(phone);
                        } else if (isAccountRegistered && activityType == 1) { // 注册时，手机号已注册？
                            ToastUtils.show(getString(R.string.account_exist));
                        } else if (!isAccountRegistered && activityType == 2) { // 重置时，手机号未注册？
                            ToastUtils.show(getString(R.string.account_unregister));
                        }
                    }
                }, new Consumer<Throwable>() { // 亦可在此处全局处理错误
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        loadingView.setVisibility(View.GONE);
                        ToastUtils.show(getString(R.string.check_account_failed));
                    }
                });
    }

    /**
     * Builds a JSON body with phone, tenant id and, when set, the region's phoneCode, then posts
     * it to requestCaptcha; 200 is silent success, 11204 and other codes show a toast, and 11144
     * shows a timed limit.
     */
    private void sendMessageCode(final String mobile) {
        Observable.create(new ObservableOnSubscribe<ExpireTimeResponse>() {
            @Override
            public void subscribe(ObservableEmitter<ExpireTimeResponse> emitter) throws Exception {
                LoginApi loginApi = RetrofitProvider.getDnsAppApi();
                JsonObject jsonObject = new JsonObject();
                // The phone code is left out entirely when no region is set.
                if (!TextUtils.isEmpty(phoneInput.getRegion())) {
                    jsonObject.addProperty("phoneCode", phoneInput.getRegion());
                }
                jsonObject.addProperty("phone", mobile);
                jsonObject.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");
                Call<ExpireTimeResponse> call = loginApi.requestCaptcha(RequestBodyFactory.fromJson(jsonObject));
                ExpireTimeResponse defaultResponse = new ExpireTimeResponse();
                ExpireTimeResponse smsResponse = null;
                try {
                    Response<ExpireTimeResponse> response = call.execute();
                    smsResponse = response.body();
                    // Copying the HTTP status means a reply with no body, e.g. status 500, still
                    // reaches onNext with that status and falls into the generic error branch.
                    defaultResponse.setCode(response.code()); // 拓展 HTTP 状态码
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If the subscription was disposed while the request ran, nothing is emitted.
                if (emitter.isDisposed()) {
                    Logger.warn(TAG, "captcha request been disposed");
                    return;
                }
                if (smsResponse == null) {
                    emitter.onNext(defaultResponse);
                } else {
                    emitter.onNext(smsResponse);
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ExpireTimeResponse>() {
            @Override
            public void onSubscribe(Disposable d) { // 网络回调时，需管理事件，因为界面可能销毁
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(ExpireTimeResponse smsResponse) {
                String errorMessage = null;

                // Mapped through ErrorMessageUtil with a busy-service fallback message.
                if (11204 == smsResponse.getCode()) { // 短信请求繁忙
                    errorMessage = ErrorMessageUtil.getErrorMessage(smsResponse.getCode(),
                            getString(R.string.failure_business_busy));
                }
                else if(11144 == smsResponse.getCode()) { // 显示限制倒计时
                    // Same rule as in verifyCaptcha: "120" gives showLimit(120000), and a missing
                    // or unparseable value keeps 60 s.
                    int seconds = 60;
                    if (smsResponse.getData() != null) {
                        try {
                            seconds = Integer.valueOf(smsResponse.getData().getExpireTime());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    loadingView.setVisibility(View.INVISIBLE);
                    // Stops the countdown started before the request, since the limit view now
                    // governs the wait.
                    messageCodeInput.resetCountdown();
                    loginLimitView.showLimit(seconds * 1000);
                }
                else if (200 == smsResponse.getCode()) { // 发送短信验证码成功

                } else { // 其它错误
                    errorMessage = ErrorMessageUtil.getErrorMessage(smsResponse.getCode(),
                            TextUtils.isEmpty(smsResponse.getMessage()) ? getString(R.string.failure_send_message_code) : smsResponse.getMessage());
                }

                // Every failure with a message both toasts and resets the countdown; 11144 resets
                // it above and 200 leaves it running.
                if (errorMessage != null) {
                    ToastUtils.show(errorMessage);
                    messageCodeInput.resetCountdown();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Throwables other than IOException end up here rather than as a default response.
                Logger.error(TAG, "onError :" + e.getMessage());
                e.printStackTrace();
                ToastUtils.show(getString(R.string.failure_send_message_code));
                messageCodeInput.resetCountdown();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * A missing extra keeps the type at 1, i.e. registration.
     */
    private void readActivityType() {
        Intent intent = getIntent();
        if (intent != null) {
            activityType = intent.getIntExtra("extra_activity_type", 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a region picked in RegionSelectActivity shows once this screen
        // returns to the front.
        setRegionUI();
    }

    private void setRegionUI() {
        phoneInput.setRegion(App.getInstance().getRegionInfo().getPhoneCode());
    }
}
