/*
 * Lets the user enter a phone number, get an SMS verification code for it, and submit it as either
 * the device's answering phone or its spare phone. Which of the two is used depends on whether the
 * launch title equals the change_main_phone string. start() packs the title, phone and device IoT
 * id into the intent; getData reads them back and resolves the device from the app's device store,
 * and initUI fills the views. Tapping send-code validates the number, starts a 60-second countdown
 * and posts the captcha request, while tapping confirm checks the code and posts the change
 * request. Both network calls run synchronously on the io scheduler inside Observable.create and
 * are delivered on the main thread, with a freshly built default response substituted when the
 * body is null or the call throws IOException.
 */
package com.zennetra.picamera.devicesetting.sky.unattended;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sky.clientcommon.JsonUtil;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.login.model.ErrorMessageUtil;
import com.zennetra.picamera.login.model.ExpireTimeResponse;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodyFactory;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.skyhttp.api.LoginApi;
import com.zennetra.picamera.utils.CountDownTimer;
import com.zennetra.picamera.utils.PicameraUtils;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Both clickable views, send-code and confirm, route through the single onClick below, which tells
 * them apart by view id.
 */
public class ChangePhoneNumberActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ChangePhoneNumberActivity.class.getSimpleName();
    /**
     * Public so callers can read the same key; the title passed under it is both shown in the
     * title bar and compared by isChangePhoneFlow to pick the flow.
     */
    public static final String EXTRA_TITLE = "extra_title";
    private CommonTitleView titleView;
    private EditText oldPhoneView;
    private EditText verifyCodeView;
    private TextView sendCodeView;
    private CountDownTimer countdownTimer;
    private LoadingView loadingView = null;
    private String phone;
    private String title;
    private CameraInfo device;

    /**
     * Only the device's IoT id travels in the intent, and getData looks the CameraInfo up again,
     * so device must be non-null here.
     */
    public static void start(Context context, String title, String phone, CameraInfo device) {
        Intent starter = new Intent(context, ChangePhoneNumberActivity.class);
        starter.putExtra(EXTRA_TITLE, title);
        starter.putExtra("extra_phone", phone);
        starter.putExtra("extra_iot_id", device.getDeviceIotId());
        context.startActivity(starter);
    }

    /**
     * In the change flow the number goes under answerPhone and a non-empty code was already
     * enforced by checkVerifyCode. In the spare flow it goes under sparePhone and is rejected here
     * only when a number is given without a code. For example, an empty number with an empty code
     * still sends a request with sparePhone set to "".
     */
    private void requestChangePhone(String clickPhone) {
        JsonObject jo = new JsonObject();
        String verifyCode = verifyCodeView.getText().toString();
        if (isChangePhoneFlow()) {
            jo.addProperty("answerPhone", clickPhone);
        } else {
            jo.addProperty("sparePhone", clickPhone);
            if (TextUtils.isEmpty(verifyCode) && !TextUtils.isEmpty(clickPhone)) {
                ToastUtils.show(getString(R.string.input_verify_code_please));
                return;
            }
        }
        // The loading view is shown only after validation, so the early return above never leaves
        // it visible.
        loadingView.setVisibility(View.VISIBLE);
        jo.addProperty("deviceKey", device.getDeviceName());
        jo.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");
        final RequestBody requestBody = RequestBodyFactory.create(jo);
        Observable.create(new ObservableOnSubscribe<BaseResponse>() {
            @Override
            public void subscribe(ObservableEmitter<BaseResponse> e) throws Exception {
                // The verification code is passed as a separate argument to changePhone rather
                // than inside the JSON body.
                Call<BaseResponse> call = RetrofitProvider.getAppGatewayApi().changePhone(requestBody, verifyCode);
                BaseResponse defaultResponse = new BaseResponse();
                BaseResponse responseResult = null;
                try {
                    // execute() blocks, which is acceptable because subscribeOn(Schedulers.io())
                    // keeps this off the main thread. Only IOException is caught here; any other
                    // exception escapes subscribe and Observable.create routes it to onError.
                    Response<BaseResponse> rsp = call.execute();
                    responseResult = rsp.body();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                // Once the subscription is disposed, for example by compositeDisposable.clear() in
                // onDestroy, nothing is emitted, so no callback touches the destroyed activity's
                // views.
                if (e.isDisposed()) {
                    Logger.d(TAG, "request change phone been disposed");
                    return;
                }
                // A null body, from a non-successful HTTP response or a caught IOException, is
                // replaced by the default response, which then goes through the same code check in
                // onNext.
                if (responseResult == null) {
                    e.onNext(defaultResponse);
                } else {
                    e.onNext(responseResult);
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    private Disposable disposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                        // Registering with the activity's compositeDisposable lets onDestroy
                        // cancel a request that is still pending.
                        compositeDisposable.add(disposable);
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        Logger.info(TAG, "requestChangePhone: " + JsonUtil.toJson(response));
                        loadingView.setVisibility(View.GONE);
                        // Only code 200 closes the screen. Any other code shows the server's
                        // message, or the generic failure text when that message is empty.
                        if (200 == response.getCode()) {
                            ChangePhoneNumberActivity.this.finish();
                        } else {
                            String msg = TextUtils.isEmpty(response.getMessage()) ? getString(R.string.failure_change_phone) : response.getMessage();
                            ToastUtils.show(msg);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Removing the subscription on each terminal event keeps the composite
                        // from collecting finished subscriptions across repeated confirms.
                        compositeDisposable.remove(disposable);
                        loadingView.setVisibility(View.GONE);
                        ToastUtils.show(getString(R.string.failure_change_phone));
                    }

                    @Override
                    public void onComplete() {
                        compositeDisposable.remove(disposable);
                    }
                });
    }

    /**
     * Requests a verification code for phoneNo from the login API. Code 200 is silent, and any
     * other result shows a toast.
     */
    private void sendVerifyCode(final String phoneNo) {
        Logger.info(TAG, "phoneNo: " + phoneNo);
        Observable.create(new ObservableOnSubscribe<ExpireTimeResponse>() {
            @Override
            public void subscribe(ObservableEmitter<ExpireTimeResponse> e) throws Exception {
                LoginApi loginApi = RetrofitProvider.getDnsAppApi();
                JsonObject jo = new JsonObject();
                jo.addProperty("phone", phoneNo);
                jo.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");
                Call<ExpireTimeResponse> call = loginApi.requestCaptcha(RequestBodyFactory.create(jo));
                ExpireTimeResponse defaultResponse = new ExpireTimeResponse();
                ExpireTimeResponse responseResult = null;
                try {
                    Response<ExpireTimeResponse> rsp = call.execute();
                    responseResult = rsp.body();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                // As in requestChangePhone, a disposed emitter emits nothing.
                if (e.isDisposed()) {
                    Logger.d(TAG, "captcha request been disposed");
                    return;
                }
                if (responseResult == null) {
                    e.onNext(defaultResponse);
                } else {
                    e.onNext(responseResult);
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ExpireTimeResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ExpireTimeResponse response) {
                        String msg = "";
                        // Code 11204 is turned into text by ErrorMessageUtil with the busy string
                        // as fallback; 200 returns without a toast; every other code, including
                        // that of the default response substituted for a null body, falls to the
                        // generic send failure.
                        if (11204 == response.getCode()) {
                            msg = ErrorMessageUtil.getErrorMessage(response.getCode(), getString(R.string.failure_business_busy));
                        } else if (200 == response.getCode()) {
                            return;
                        } else {
                            msg = getString(R.string.failure_send_message_code);
                        }
                        ToastUtils.show(msg);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        ToastUtils.show(getString(R.string.failure_send_message_code));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Enforces a non-empty code only in the change flow; the spare flow does its own check inside
     * requestChangePhone.
     */
    private boolean checkVerifyCode() {
        if (isChangePhoneFlow() && TextUtils.isEmpty(this.verifyCodeView.getText().toString())) {
            ToastUtils.show(getString(R.string.input_verify_code_please));
            return false;
        }
        return true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attended_change_phone_number);
    }


    /**
     * The comparison ignores case and is made against the localized resource text, so the caller
     * must pass exactly that string as the title for the answerPhone flow to be chosen.
     */
    private boolean isChangePhoneFlow() {
        return getResources().getString(R.string.change_main_phone).equalsIgnoreCase(title);
    }


    /**
     * 倒计时，期间"获取验证码"不可点击
     */
    public void startCountdown(long time) {
        sendCodeView.setEnabled(false);
        sendCodeView.setClickable(false);
        // The label is set at once from the full duration, e.g. 60000 ms shows "60s" before the
        // first tick arrives.
        sendCodeView.setText(time / 1000 + "s");
        // The timer is built with a 1000 ms interval. Each tick shows whole seconds left by
        // integer division, e.g. 59400 ms shows "59s".
        countdownTimer = new com.zennetra.picamera.utils.CountDownTimer(1000, TimeUnit.MILLISECONDS, new com.zennetra.picamera.utils.CountDownTimer.CountDownCallback() {
            @Override
            public void onTick(com.zennetra.picamera.utils.CountDownTimer timer, long millisUntilFinished) {
                sendCodeView.setText(millisUntilFinished / 1000L + "s");
            }

            @Override
            public void onFinish(com.zennetra.picamera.utils.CountDownTimer timer) {
                // When the countdown ends, the button goes back to its send label and becomes
                // clickable again.
                sendCodeView.setText(R.string.send_message_code);
                sendCodeView.setEnabled(true);
                sendCodeView.setClickable(true);
            }
        });
        countdownTimer.start(time);
    }

    @Override
    protected void onDestroy() {
        // Disposes every tracked request before the activity is torn down, so no late result
        // reaches its views.
        compositeDisposable.clear();
        super.onDestroy();
    }

    @Override
    protected void getData() {
        Intent intent = getIntent();
        phone = intent.getStringExtra("extra_phone");
        title = intent.getStringExtra(EXTRA_TITLE);
        String iotId = intent.getStringExtra("extra_iot_id");
        device = App.getInstance().getDeviceStore().getDevice(iotId);
    }

    @Override
    protected void initUI() {
        // getData runs first so that title and phone are set before the views are filled from
        // them.
        getData();
        titleView = (CommonTitleView) findViewById(R.id.view_title);
        titleView.setTitle(this.title);
        oldPhoneView = (EditText) findViewById(R.id.view_old_phone);
        oldPhoneView.setText(phone);
        verifyCodeView = (EditText) findViewById(R.id.view_verify_code);
        sendCodeView = (TextView) findViewById(R.id.view_send_message_code);
        sendCodeView.setOnClickListener(this);
        findViewById(R.id.view_confirm).setOnClickListener(this);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_send_message_code) {
            // The number is re-read from the editable field, so a user edit to the prefilled
            // number is what gets validated and sent.
            this.phone = this.oldPhoneView.getText().toString();
            if (TextUtils.isEmpty(this.phone)) {
                ToastUtils.show(getString(R.string.current_phone_empty));
                return;
            }
            // Requires exactly 11 digits, e.g. "1380013800" with ten digits is rejected. Test mode
            // skips this format check but not the empty check above.
            if (!phone.matches("[\\d]{11}") && !PicameraUtils.isTestMode()) {
                ToastUtils.show(getString(R.string.current_phone_not_correct));
                return;
            }
            // The countdown starts before the request is made and whatever its result, so the
            // button stays locked for the full 60 seconds even after a failure toast.
            startCountdown(60 * 1000L);
            sendVerifyCode(phone);
            // Locking the number field after a send keeps the number that was sent and the number
            // submitted on confirm the same. It stays locked for the rest of the screen's life.
            oldPhoneView.setEnabled(false);
        } else if (id == R.id.view_confirm) {
            if (!checkVerifyCode()) {
                return;
            }
            // Submits whatever the number field holds; after a send-code tap that is the locked,
            // validated number.
            requestChangePhone(oldPhoneView.getText().toString());
        }
    }

}
