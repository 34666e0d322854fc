/*
 * Second step of changing the bound phone number: the user types a new number, can ask for an SMS
 * code for it, and then confirms. On confirm the inputs are validated, and the old code and number
 * from the launching intent go to the gateway together with the new code and number. A 200 reply
 * starts saveNewPhone, which writes the new number to device storage, to the session and user
 * objects and to two database tables on an io thread. Only after that does the activity return
 * RESULT_OK with the new number and finish. Requests run on Schedulers.io with results delivered
 * on the main thread, and their subscriptions are kept in compositeDisposable so onDestroy can
 * clear them.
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
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.account.LoginUser;
import com.zennetra.picamera.bean.UserInfo2;
import com.zennetra.picamera.greendao.database.TbRefreshTokenDao;
import com.zennetra.picamera.greendao.database.TbUserDao;
import com.zennetra.picamera.login.model.ErrorMessageUtil;
import com.zennetra.picamera.login.model.ExpireTimeResponse;
import com.zennetra.picamera.skyhttp.AuthModels.SessionManager;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodyFactory;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.skyhttp.api.LoginApi;
import com.zennetra.picamera.utils.CountDownTimer;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.PicameraUtils;
import com.zennetra.picamera.view.CommonTitleView;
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
import java.util.concurrent.TimeUnit;

import org.greenrobot.greendao.AbstractDaoSession;

import retrofit2.Call;
import retrofit2.Response;

public class ChangePhoneNewNumberActivity extends BaseActivity implements
        View.OnClickListener {
    
    /**
     * Intent keys: the caller passes the old number and the code already accepted for it, and the
     * result intent carries the new number under extraNewValue. The old-value and new-value
     * strings are the same as in ChangePhoneNumberActivity, so either class's constant reads the
     * same extra.
     */
    public static final String extraOldValue = "extra_old_value";
    public static final String extraNewValue = "extra_new_value";
    public static final String extraOldVerifyCode = "extra_old_verifycode";
    private static final String tag = ChangePhoneNewNumberActivity.class.getSimpleName();
    
    private CommonTitleView titleView;
    private TextView sendCodeView;
    private EditText verifyCodeInput;
    private EditText newPhoneInput;
    /**
     * Replaced on each startCountDown call; the send button stays disabled while a countdown runs,
     * so a new one normally starts only after the previous one finished.
     */
    private CountDownTimer countDownTimer;
    /**
     * Both stay null if the launching intent lacks the extras, and are then passed as null to
     * updateNewPhone.
     */
    private String oldVerifyCode;
    private String oldPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone_new_number);
    }

    @Override
    protected void getData() {
        Intent intent = getIntent();
        this.oldPhone = intent.getStringExtra(extraOldValue);
        this.oldVerifyCode = intent.getStringExtra(extraOldVerifyCode);
    }

    @Override
    protected void initUI() {
        // getData runs first so oldPhone and oldVerifyCode are set before any click handler can
        // read them.
        getData();
        titleView = (CommonTitleView) findViewById(R.id.view_title);
        newPhoneInput = (EditText) findViewById(R.id.view_new_phone);
        verifyCodeInput = (EditText) findViewById(R.id.view_verify_code);
        sendCodeView = (TextView) findViewById(R.id.view_send_message_code);
        sendCodeView.setOnClickListener(this);
        findViewById(R.id.view_confirm).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Clears the subscriptions that the request observers added to compositeDisposable; the
        // Single in saveNewPhone is not added there, so its callback relies on the isStartedState
        // check instead.
        compositeDisposable.clear();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        
        // Nothing is sent unless every check in validateInput passes, and only the first failing
        // check shows a toast.
        if (id == R.id.view_confirm) {
            if (!validateInput()) {
                return;
            }
            
            // The new code and new number are read from the views at tap time, while the old code
            // and old number come from the intent.
            requestChangePhone(oldVerifyCode, verifyCodeInput.getText().toString(),
                    oldPhone, newPhoneInput.getText().toString());
            
        } else if (id == R.id.view_send_message_code){
            int strId;
            String phoneNo = newPhoneInput.getText().toString();
            if (!TextUtils.isEmpty(phoneNo)) {
                // matches needs the whole text to be exactly 11 digits, so "12345678901" passes
                // while "1234567890" or "+12345678901" fail; test mode skips this format check but
                // not the empty check above.
                if (phoneNo.matches("[\\d]{11}") || PicameraUtils.isTestMode()) {
                    // The countdown starts before the request and is not tied to its result, so
                    // the button stays disabled for the full 60 seconds even if sending fails.
                    startCountDown(60 * 1000L);
                    requestCaptcha(phoneNo);
                    return;
                } else {
                    strId = R.string.current_phone_not_correct;
                }
            } else {
                strId = R.string.current_phone_empty;
            }

            // Reached only when no code was requested; one of the two branches above always sets
            // strId.
            ToastUtils.show(getString(strId));
        }
    }
    
    /**
     * 修改绑定手机
     */
    private void requestChangePhone(final String oldCode, final String newCode,
            final String oldPhone, final String newPhone) {
        // The blocking Retrofit call runs inside Observable.create; subscribeOn moves it to an io
        // thread and observeOn delivers the result on the main thread.
        Observable.create(new ObservableOnSubscribe<BaseResponse>() {
            @Override
            public void subscribe(ObservableEmitter<BaseResponse> emitter) throws Exception {
                Call<BaseResponse> call = RetrofitProvider.getAppGatewayApi().updateNewPhone(oldCode, newCode, oldPhone, newPhone);
                Response<BaseResponse> response = null;
                BaseResponse defaultResponse = new BaseResponse();
                BaseResponse baseResponse = null;
                // An IOException is swallowed, so a network failure still emits a
                // default-constructed BaseResponse to onNext instead of reaching onError; other
                // exceptions thrown inside subscribe go to onError.
                try {
                    response = call.execute();
                    baseResponse = response.body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                
                // Stops without emitting once the subscription has been disposed, for example by
                // onDestroy clearing compositeDisposable; the disposal is only logged.
                if (emitter.isDisposed()) {
                    Logger.warn(tag, "request change phone been disposed");
                    return;
                }
                
                // A null body, which Retrofit returns for unsuccessful HTTP statuses, and the
                // swallowed IOException both end up emitting defaultResponse.
                if (baseResponse == null) {
                    emitter.onNext(defaultResponse);
                } else {
                    emitter.onNext(baseResponse);
                }
                
                emitter.onComplete();
            }
            
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<BaseResponse>() {

            // Kept so the callbacks can remove their own entry from compositeDisposable once the
            // request ends.
            private Disposable disposable;

            @Override
            public void onComplete() {
                compositeDisposable.remove(disposable);
            }

            @Override
            public void onError(Throwable e) {
                compositeDisposable.remove(disposable);
                ToastUtils.show(getString(R.string.failure_change_phone));
            }

            @Override
            public void onNext(BaseResponse response) {
                Logger.info(tag, "requestChangePhone: " + JsonUtil.toJson(response));
                // Only code 200 counts as success. Any other code, including whatever the default
                // response carries, shows the server message, or the generic failure text when
                // that message is empty.
                if (200 == response.getCode()) {
                    // The new number is stored locally only after the server has accepted the
                    // change.
                    saveNewPhone(newPhone);
                } else {
                    String hint = TextUtils.isEmpty(response.getMessage()) ? getString(R.string.failure_change_phone) : response.getMessage();
                    ToastUtils.show(hint);
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
                this.disposable = d;
                compositeDisposable.add(d);
            }
        });
    }
    
    /**
     * Asks the SMS service to send a code to phoneNo. A 200 reply shows nothing, and every other
     * outcome shows a toast.
     */
    private void requestCaptcha(final String phoneNo) {
        Logger.info(tag, "phoneNo: " + phoneNo);
        Observable.create(new ObservableOnSubscribe<ExpireTimeResponse>() {
            @Override
            public void subscribe(ObservableEmitter<ExpireTimeResponse> emitter) throws Exception {
                LoginApi smsApi = RetrofitProvider.getDnsAppApi();
                // The body is a JSON object with the phone and a devTenantId field, which
                // RequestBodyFactory turns into the request body.
                JsonObject body = new JsonObject();
                body.addProperty("phone", phoneNo);
                body.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");
                Call<ExpireTimeResponse> call = smsApi.requestCaptcha(RequestBodyFactory.create(body));
                Response<ExpireTimeResponse> response = null;
                ExpireTimeResponse defaultResponse = new ExpireTimeResponse();
                ExpireTimeResponse smsResponse = null;
                // As in requestChangePhone, an IOException is swallowed and a null body is
                // replaced by a default-constructed response, so both reach onNext.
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
                        // No callback here removes the entry, so the disposable stays in
                        // compositeDisposable until onDestroy clears it.
                        compositeDisposable.add(d);
                    }
                    
                    @Override
                    public void onNext(ExpireTimeResponse smsResponse) {
                        String hint;
                        // Code 11204 gets its text from ErrorMessageUtil, with the busy string as
                        // fallback. Other non-200 codes get the generic send-failure text, and 200
                        // returns without a toast.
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
    
    private void saveNewPhone(final String newPhone) {
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                // Runs on an io thread because both update helpers execute SQL. The order is
                // device storage, then the session and token table, then the user info and user
                // table, and true is emitted only after all three.
                DeviceUtils.savePhone(ChangePhoneNewNumberActivity.this, newPhone);
                updateRefreshToken(newPhone);
                updateUserInfo(newPhone);
                emitter.onSuccess(true);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean v) throws Exception {
                        // If the activity is no longer started when the writes finish, it neither
                        // sets a result nor finishes, even though the new number is already saved.
                        if (!isStartedState()) {
                            return;
                        }
                        Intent intent = new Intent();
                        // This sends the newPhone argument that was saved.
                        intent.putExtra(extraNewValue, newPhone);
                        // ChangePhoneNumberActivity reads extraNewValue from this intent and
                        // passes it on to its own caller.
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                });
    }
    
    /**
     * Checks run in order: code not empty, new number not empty, then new number exactly 11 digits
     * unless test mode is on. Each failure shows its own toast and returns false, so only the
     * first problem is reported.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(verifyCodeInput.getText().toString())) {
            ToastUtils.show(getString(R.string.input_verify_code_please));
            return false;
        }
    
        if (TextUtils.isEmpty(newPhoneInput.getText().toString())) {
            ToastUtils.show(getString(R.string.input_newphone_number));
            return false;
        }
    
        if (!newPhoneInput.getText().toString().matches("[\\d]{11}") && !PicameraUtils.isTestMode()) {
            ToastUtils.show(getString(R.string.current_phone_not_correct));
            return false;
        }
        
        return true;
    }
    
    private void updateRefreshToken(final String phone) {
        // Updates the cached login user first and then the matching row of tb_refresh_token; with
        // no logged-in user, nothing changes in memory or on disk.
        LoginUser user = SessionManager.getInstance().getLoginUser();
        if (user != null) {
            user.setPhone(phone);
            Logger.info(tag, "updateRefreshToken phoneNo: " + phone);
            AbstractDaoSession session = App.getInstance().getDbSession();
            // Produces UPDATE "tb_refresh_token" SET <phone column>=? WHERE <openId column>=?,
            // with column names taken from the greenDAO properties and the values bound as
            // arguments; every row with the user's openId gets the new phone.
            String sql = String.format("UPDATE \"%s\" SET %s=? WHERE %s=?",
                    "tb_refresh_token", TbRefreshTokenDao.Properties.Phone.columnName, TbRefreshTokenDao.Properties.OpenId.columnName);
            session.getDatabase().execSQL(sql, new String[] {phone, user.getOpenId()});
        }
    }
    
    private void updateUserInfo(final String phone) {
        UserInfo2 user = App.getInstance().getUserInfo();
        if (user != null) {
            Logger.info(tag, "updateUserInfo phoneNo: " + phone);
            user.setMobile(phone);
            AbstractDaoSession session = App.getInstance().getDbSession();
            // Same pattern for tb_user: the PhoneNumber column is set for the rows whose OpenId
            // column equals the cached user's openId.
            String sql = String.format("UPDATE \"%s\" SET %s=? WHERE %s=?",
                    "tb_user", TbUserDao.Properties.PhoneNumber.columnName, TbUserDao.Properties.OpenId.columnName);
            session.getDatabase().execSQL(sql, new String[] {phone, user.getOpenId()});
        }
    }
    
    /**
     * Disables the send button and shows the remaining whole seconds. 60000 ms first shows "60s",
     * and each tick shows millisUntilFinished/1000, so 59500 ms reads "59s" because integer
     * division drops the fraction.
     */
    public void startCountDown(long millisInFuture) {
        sendCodeView.setEnabled(false);
        sendCodeView.setClickable(false);
        sendCodeView.setText(millisInFuture/1000 + "s");
        // The timer is built with 1000 milliseconds and started with the total duration; onFinish
        // restores the send text and re-enables the button.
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
}
