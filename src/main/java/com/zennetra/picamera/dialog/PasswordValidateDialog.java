/*
 * Lets the user enter a code requested for the phone number stored in the app's user info. The
 * send-code control of PhoneCaptchaInputView calls requestCaptcha, which asks the login API for a
 * code and starts a countdown on success. The right button calls verifyCaptcha, which checks the
 * typed code and, on success, calls the base class listener's onShow. Both requests run blocking
 * Retrofit calls on the io scheduler and handle the result on the main thread. Their subscriptions
 * go into one CompositeDisposable, created in onCreate and disposed in onDestroy. The left button
 * reports onDismiss to the listener rather than closing the dialog itself.
 */
package com.zennetra.picamera.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.login.model.ErrorMessageUtil;
import com.zennetra.picamera.login.model.ExpireTimeResponse;
import com.zennetra.picamera.login.view.PhoneCaptchaInputView;
import com.zennetra.picamera.skyhttp.RequestBodyFactory;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.skyhttp.api.LoginApi;
import com.zennetra.picamera.utils.DateFormatUtils2;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import retrofit2.Call;

public class PasswordValidateDialog extends BaseDialogFragment implements View.OnClickListener {
    private static final String TAG4 = "PasswordValidateDialog";


    private TextView phoneView;
    private TextView leftButton, rightButton;

    private PhoneCaptchaInputView captchaInput;

    /**
     * Read from the user info in initView and sent with both requests, so neither request can
     * usefully run before initView.
     */
    private String phoneNumber;


    /**
     * Created in onCreate, before any request can start. After it is disposed in onDestroy, any
     * subscription added to it is disposed at once.
     */
    private CompositeDisposable disposables;

    private void verifyCaptcha() {
        // The code is read on the calling main thread before the request is built, so the io
        // thread never touches the view.
        final String captcha = captchaInput.getMessageCode();

        Observable<ExpireTimeResponse> observable = Observable.create(new ObservableOnSubscribe<ExpireTimeResponse>() {
            @Override
            public void subscribe(ObservableEmitter<ExpireTimeResponse> emitter) throws Exception {
                // execute blocks until the server answers, which is why this block runs on the io
                // scheduler chosen below.
                Call<ExpireTimeResponse> call = RetrofitProvider.getLoginApi().checkCaptcha(captcha,phoneNumber);
                ExpireTimeResponse receivedExpireTime = new ExpireTimeResponse();
                try {
                    receivedExpireTime = call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If the fragment was destroyed while the call blocked, the subscription is
                // already disposed and nothing is emitted.
                if (emitter.isDisposed()) {
                    Logger.d(TAG4, "checkCaptcha been disposed");
                    return;
                }
                // Retrofit gives a null body for a non-2xx response, and RxJava rejects null
                // items, so an empty response is emitted instead.
                if (receivedExpireTime == null) {
                    emitter.onNext(new ExpireTimeResponse());
                } else {
                    emitter.onNext(receivedExpireTime);
                }
                emitter.onComplete();
            }
        });

        // subscribeOn puts the subscribe block on an io thread wherever it sits in the chain.
        // observeOn moves the observer callbacks to the main thread, where views and toasts may be
        // used.
        observable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ExpireTimeResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(ExpireTimeResponse receivedData) {
                        // Only code 200 succeeds, by calling the listener's onShow. Every other
                        // code shows a toast and resets the input's countdown.
                        if (receivedData.getCode() == 200) {
                            if (listener != null) {
                                listener.onShow(PasswordValidateDialog.this);
                            }
                        } else if (receivedData.getCode() == 11204) {
                            ToastUtils.show(ErrorMessageUtil.getErrorMessage(receivedData.getCode(), getString(R.string.failure_business_busy)));
                            captchaInput.resetCountdown();
                        } else if (receivedData.getCode() == 11144) {
                            int remainTime = 0;
                            try {
                                if (receivedData.getData() != null) {
                                    remainTime = Integer.parseInt(receivedData.getData().getExpireTime());
                                } else {
                                    remainTime = 60;
                                }
                            } catch (NumberFormatException e) {
                                remainTime = 60;
                                e.printStackTrace();
                            }
                            captchaInput.resetCountdown();
                            // getContext is null once the fragment is detached, and the toast is
                            // then skipped.
                            if (getContext() != null) {
                                ToastUtils.show(String.format(getResources().getString(R.string.wait_for_time_retry), DateFormatUtils2.formatDuration(getContext(), remainTime)));
                            }
                        } else if (receivedData.getCode() == 200) {

                        } else {
                            // The server's message is passed to ErrorMessageUtil when present;
                            // otherwise the generic send-failure text is passed, along with the
                            // code.
                            ToastUtils.show(ErrorMessageUtil.getErrorMessage(receivedData.getCode(),
                                    TextUtils.isEmpty(receivedData.getMessage()) ? getString(R.string.failure_send_message_code) : receivedData.getMessage()));
                            captchaInput.resetCountdown();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(TAG4, "onError :" + e.getMessage());
                        e.printStackTrace();
                        ToastUtils.show(getString(R.string.failure_send_message_code));
                        captchaInput.resetCountdown();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Asks the login API to send a code to phoneNumber, using the region's phone code from App.
     * The result handling mirrors verifyCaptcha, except that success starts the countdown instead
     * of notifying the listener.
     */
    private void requestCaptcha() {
        Observable<ExpireTimeResponse> observable = Observable.create(new ObservableOnSubscribe<ExpireTimeResponse>() {
            @Override
            public void subscribe(ObservableEmitter<ExpireTimeResponse> emitter) throws Exception {
                LoginApi api = RetrofitProvider.getLoginApi();


                // The request body is a JSON object with the keys phoneCode, phone and
                // devTenantId, wrapped by RequestBodyFactory.
                JsonObject body = new JsonObject();
                body.addProperty("phoneCode", App.getInstance().getRegionInfo().getPhoneCode());
                body.addProperty("phone", phoneNumber);
                body.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");
                Call<ExpireTimeResponse> call = api.requestCaptcha(RequestBodyFactory.create(body));


                ExpireTimeResponse receivedExpireTime = new ExpireTimeResponse();
                try {
                    receivedExpireTime = call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (emitter.isDisposed()) {
                    Logger.d(TAG4, "checkCaptcha been disposed");
                    return;
                }
                if (receivedExpireTime == null) {
                    emitter.onNext(new ExpireTimeResponse());
                } else {
                    emitter.onNext(receivedExpireTime);
                }
                emitter.onComplete();
            }
        });

        observable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ExpireTimeResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(ExpireTimeResponse receivedData) {
                        Log.d(TAG4, "onNext: " + receivedData.getCode());
                        if (receivedData.getCode() == 200) {
                            // Starts the input view's countdown with 60 * 1000 = 60000 ms.
                            captchaInput.startCountdown(60 * 1000);
                        } else if (receivedData.getCode() == 11204) {
                            ToastUtils.show(ErrorMessageUtil.getErrorMessage(receivedData.getCode(), getString(R.string.failure_business_busy)));
                            captchaInput.resetCountdown();
                        } else if (receivedData.getCode() == 11144) {
                            int remainTime = 0;
                            try {
                                if (receivedData.getData() != null) {
                                    remainTime = Integer.parseInt(receivedData.getData().getExpireTime());
                                } else {
                                    remainTime = 60;
                                }
                            } catch (NumberFormatException e) {
                                remainTime = 60;
                                e.printStackTrace();
                            }
                            captchaInput.resetCountdown();
                            if (getContext() != null) {
                                ToastUtils.show(String.format(getResources().getString(R.string.wait_for_time_retry), DateFormatUtils2.formatDuration(getContext(), remainTime)));
                            }
                        } else if (receivedData.getCode() == 200) {

                        } else {
                            ToastUtils.show(ErrorMessageUtil.getErrorMessage(receivedData.getCode(),
                                    TextUtils.isEmpty(receivedData.getMessage()) ? getString(R.string.failure_send_message_code) : receivedData.getMessage()));
                            captchaInput.resetCountdown();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(TAG4, "onError :" + e.getMessage());
                        e.printStackTrace();
                        ToastUtils.show(getString(R.string.failure_send_message_code));
                        captchaInput.resetCountdown();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    @Override
    protected void initView(View view) {
        phoneView = view.findViewById(R.id.phone_number);
        captchaInput = view.findViewById(R.id.verify_code_input);

        leftButton = view.findViewById(R.id.view_left);
        rightButton = view.findViewById(R.id.view_right);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);


        captchaInput.setSendMessageCodeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCaptcha();
            }
        });
        phoneNumber = App.getInstance().getUserInfo().getMobile();
        phoneView.setText(phoneNumber);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_password_validate;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_left:
                if (listener != null) {
                    listener.onDismiss(PasswordValidateDialog.this);
                }
                break;
            case R.id.view_right:
                verifyCaptcha();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disposables = new CompositeDisposable();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing here ends pending requests so their callbacks no longer reach captchaInput
        // after the fragment is gone.
        disposables.dispose();
    }

    /**
     * The typed code is cleared each time the dialog is hidden or shown again, so an old code is
     * not submitted a second time.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        captchaInput.setMessageCode("");
    }
}
