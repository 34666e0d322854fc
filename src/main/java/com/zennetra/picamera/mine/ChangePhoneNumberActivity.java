/*
 * First step of changing the bound phone number: the current number passed in by the caller is
 * shown, and a code can be sent to it. On confirm the activity checks that a code was typed and
 * asks the server to check that code against the old number. On code 200 it opens
 * ChangePhoneNewNumberActivity with the old number and the accepted code. When that screen returns
 * RESULT_OK, the new number goes back to this activity's own caller under extraNewValue, and this
 * activity finishes too. Requests run on io threads, report on the main thread and are kept in
 * compositeDisposable, which onDestroy clears.
 */
package com.zennetra.picamera.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sky.clientcommon.JsonUtil;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.login.model.ErrorMessageUtil;
import com.zennetra.picamera.login.model.ExpireTimeResponse;
import com.zennetra.picamera.skyhttp.RequestBodyFactory;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.skyhttp.api.LoginApi;
import com.zennetra.picamera.utils.CountDownTimer;
import com.zennetra.picamera.utils.PicameraUtils;
import com.zennetra.picamera.view.CommonTitleView;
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

import retrofit2.Call;
import retrofit2.Response;

public class ChangePhoneNumberActivity extends BaseActivity implements
        View.OnClickListener {
    
    /**
     * Keys the caller uses for the screen title and the current number; extraNewValue carries the
     * new number back in the result.
     */
    public static final String extraTitle = "extra_title";
    public static final String extraOldValue = "extra_old_value";
    public static final String extraNewValue = "extra_new_value";
    private static final String tag = ChangePhoneNumberActivity.class.getSimpleName();
    
    private CommonTitleView titleView;
    private TextView oldPhoneView;
    private TextView sendCodeView;
    private EditText verifyCodeInput;
    private CountDownTimer countDownTimer;
    private String oldPhone;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_change_phone_number);
    }

    @Override
    protected void getData() {
        Intent intent = getIntent();
        this.oldPhone = intent.getStringExtra(extraOldValue);
        this.title = intent.getStringExtra(extraTitle);
    }

    @Override
    protected void initUI() {
        // getData fills title and oldPhone before they are shown; a missing extra leaves the field
        // null.
        getData();
        titleView = (CommonTitleView) findViewById(R.id.view_title);
        titleView.setTitle(title);
        oldPhoneView = (TextView) findViewById(R.id.view_old_phone);
        oldPhoneView.setText(oldPhone);
        verifyCodeInput = (EditText) findViewById(R.id.view_verify_code);
        sendCodeView = (TextView) findViewById(R.id.view_send_message_code);
        sendCodeView.setOnClickListener(this);
        findViewById(R.id.view_confirm).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        compositeDisposable.clear();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        
        if (id == R.id.view_confirm) {
            if (!validateInput()) {
                return;
            }
            checkCaptcha();
        } else if (id == R.id.view_send_message_code){
            int strId;
            // The code is sent to the number from the intent, not to typed input, and that number
            // must be exactly 11 digits unless test mode is on.
            if (!TextUtils.isEmpty(oldPhone)) {
                if (oldPhone.matches("[\\d]{11}") || PicameraUtils.isTestMode()) {
                    // The 60-second lock starts before the request and runs to the end whatever
                    // the request returns.
                    startCountDown(60 * 1000L);
                    requestCaptcha(oldPhone);
                    return;
                } else {
                    strId = R.string.current_phone_not_correct;
                }
            } else {
                strId = R.string.current_phone_empty;
            }

            ToastUtils.show(getString(strId));
        }
    }
    
    private void requestCaptcha(final String phoneNo) {
    	Logger.info(tag, "phoneNo: " + phoneNo);
    	// Same SMS request as in ChangePhoneNewNumberActivity: a JSON body with the phone and
    	// devTenantId, with a null body or an IOException replaced by a default-constructed
    	// response.
    	Observable.create(new ObservableOnSubscribe<ExpireTimeResponse>() {
            @Override
            public void subscribe(ObservableEmitter<ExpireTimeResponse> emitter) throws Exception {
            	LoginApi smsApi = RetrofitProvider.getDnsAppApi();
                JsonObject body = new JsonObject();
                body.addProperty("phone", phoneNo);
                body.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");
                Call<ExpireTimeResponse> call = smsApi.requestCaptcha(RequestBodyFactory.create(body));
                Response<ExpireTimeResponse> response = null;
                ExpireTimeResponse defaultResponse = new ExpireTimeResponse();
                ExpireTimeResponse smsResponse = null;
                try {
                    response = call.execute();
                    smsResponse = response.body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                
                if (emitter.isDisposed()) {
                    Logger.warn(tag, "captcha request been disposed");
                    return;
                }
                
                if (smsResponse == null) {
                    emitter.onNext(defaultResponse);
                } else {
                    emitter.onNext(smsResponse);
                }
                emitter.onComplete();
            }
	    })
	            .subscribeOn(Schedulers.io())
	            .observeOn(AndroidSchedulers.mainThread())
	            .subscribe(new Observer<ExpireTimeResponse>() {
	                
	                @Override
	                public void onSubscribe(Disposable d) {
	                    // This observer never removes the entry; it is dropped when onDestroy
	                    // clears compositeDisposable.
	                    compositeDisposable.add(d);
	                    
	                }
	                
	                @Override
	                public void onNext(ExpireTimeResponse smsResponse) {
	                    String hint;
	                    // Code 11204 gets ErrorMessageUtil's text with the busy string as
	                    // fallback, and other non-200 codes get the generic send-failure text; 200
	                    // shows nothing.
	                    if (11204 == smsResponse.getCode()) {
                         	hint = ErrorMessageUtil.getErrorMessage(smsResponse.getCode(), getString(R.string.failure_business_busy));
	                    } else if (200 != smsResponse.getCode()) {
	                        hint = getString(R.string.failure_send_message_code);
	                    } else {
	                        return;
	                    }
	                    ToastUtils.show(hint);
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
     * Checks the typed code for oldPhone on an io thread; both values are read when the
     * subscription runs, right after the confirm tap.
     */
    private void checkCaptcha() {
        Logger.info(tag, "checkCaptcha");
        Observable.create(new ObservableOnSubscribe<ExpireTimeResponse>() {
            @Override
            public void subscribe(ObservableEmitter<ExpireTimeResponse> emitter) throws Exception {
            	Call<ExpireTimeResponse> call = RetrofitProvider.getDnsAppApi().checkCaptcha(verifyCodeInput.getText().toString(), oldPhone);
                Response<ExpireTimeResponse> response = null;
                ExpireTimeResponse defaultResponse = new ExpireTimeResponse();
                ExpireTimeResponse smsResponse = null;
                try {
                    // A caught IOException is passed on as an error, which shows
                    // check_failure rather than verify_code_error.
                    response = call.execute();
                    smsResponse = response.body();
                } catch (IOException e) {
                    e.printStackTrace();
                    if (!emitter.isDisposed()) {
                        emitter.onError(e);
                    }
                    return;
                }
                
                if (emitter.isDisposed()) {
                    Logger.warn(tag, "checkCaptcha been disposed");
                    return;
                }
                
                // A null body, which Retrofit returns for unsuccessful HTTP statuses, becomes a
                // default-constructed response and goes through the same code check in onNext.
                if (smsResponse == null) {
                    emitter.onNext(defaultResponse);
                } else {
                    emitter.onNext(smsResponse);
                }
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ExpireTimeResponse>() {

                    private Disposable disposable;
                    
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                        compositeDisposable.add(disposable);
                    }
                    
                    @Override
                    public void onNext(ExpireTimeResponse smsResponse) {
                        Logger.info(tag, "smsResponse: " + JsonUtil.toJson(smsResponse));
                        // Only 200 moves on. The code is read again from the input and sent as
                        // extraOldVerifyCode, so the next screen can submit it together with the
                        // new code.
                        if (200 == smsResponse.getCode()) {
                            Intent intent = new Intent(ChangePhoneNumberActivity.this, ChangePhoneNewNumberActivity.class);
                            intent.putExtra(ChangePhoneNewNumberActivity.extraOldValue, oldPhone);
                            intent.putExtra(ChangePhoneNewNumberActivity.extraOldVerifyCode, verifyCodeInput.getText().toString());
                            // Request code 0, which onActivityResult does not check.
                            startActivityForResult(intent, 0);
                        } else {
                            ToastUtils.show(getString(R.string.verify_code_error));
                        }
                        // The observer removes its own disposable after the single value, because
                        // onComplete does nothing.
                        compositeDisposable.remove(disposable);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        ToastUtils.show(getString(R.string.check_failure));
                        compositeDisposable.remove(disposable);
                    }
                    
                    @Override
                    public void onComplete() {
                        
                    }
                });
    }
    
    /**
     * Only checks that a code was entered; checked never changes, so the result is true whenever
     * the field is not empty.
     */
    private boolean validateInput() {
        boolean checked = true;
        
        if (TextUtils.isEmpty(verifyCodeInput.getText().toString())) {
            ToastUtils.show(getString(R.string.input_verify_code_please));
            return false;
        }
        
        return checked;
    }
    
    /**
     * Same countdown as in ChangePhoneNewNumberActivity: 60000 ms first shows "60s", each tick
     * shows the remaining whole seconds, and onFinish re-enables the button.
     */
    public void startCountDown(long millisInFuture) {
        sendCodeView.setEnabled(false);
        sendCodeView.setClickable(false);
        sendCodeView.setText(millisInFuture/1000 + "s");
        countDownTimer = new CountDownTimer(1000, TimeUnit.MILLISECONDS, new CountDownTimer.CountDownCallback() {

            @Override
            public void onTick(CountDownTimer timer, long millisUntilFinished) {
                sendCodeView.setText(millisUntilFinished/1000 + "s");
            }

            @Override
            public void onFinish(CountDownTimer timer) {
                sendCodeView.setText(R.string.send_message_code);
                sendCodeView.setEnabled(true);
                sendCodeView.setClickable(true);
            }
        });
        countDownTimer.start(millisInFuture);
    }
    
    @Override
    public void onActivityResult(BaseActivity activity, int requestCode,
            int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        // Any OK result is passed on whatever the requestCode. extraNewValue has the same string
        // in both activities, so the value written by ChangePhoneNewNumberActivity is read here
        // unchanged and returned to this screen's caller.
        if (resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra(extraNewValue, data.getStringExtra(extraNewValue));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
