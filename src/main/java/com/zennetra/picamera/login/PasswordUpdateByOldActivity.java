/*
 * Lets a signed-in user change their password by entering the old one and the new one twice, then
 * signs them out everywhere and sends them back to the login screen. The three password fields
 * enable the confirm button only while all are non-empty, and the new-password field also drives
 * the strength bar. On submit, checks run first, then the request goes out on an IO thread and its
 * result comes back on the main thread. A success starts the Aliyun SDK logout, then the server
 * logout, then clears local device, unread-message and session state. Login is opened whether or
 * not the server logout succeeds.
 */
package com.zennetra.picamera.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.google.gson.JsonObject;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.home.tabcamera.MessageUnreadCounter;
import com.zennetra.picamera.login.model.ErrorMessageUtil;
import com.zennetra.picamera.login.view.PasswordEditTextView3;
import com.zennetra.picamera.login.view.PasswordStrengthView;
import com.zennetra.picamera.login.view.PasswordTextWatcher;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodyFactory;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.skyhttp.api.SkyworthApi;
import com.zennetra.picamera.skyhttp.SessionManager;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.LoginNavigator;
import com.zennetra.picamera.utils.PasswordCrypto;
import com.zennetra.picamera.utils.ActionLogger;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class PasswordUpdateByOldActivity extends PasswordActivity implements View.OnClickListener {

    private static final String TAG = PasswordUpdateByOldActivity.class.getSimpleName();
    private PasswordEditTextView3 oldPasswordView;
    private PasswordEditTextView3 newPasswordView;
    private PasswordEditTextView3 confirmPasswordView;
    private PasswordStrengthView strengthView;
    private TextView confirmButton = null;
    private TextView mismatchText;
    private LoadingView loadingView;
    /**
     * Read from the "extra_data_key" extra in getData; when true, pressing back relaunches the
     * home screen with a cleared task instead of just closing.
     */
    private boolean fromHome = false;

    public static void start(Context context){
        // Same as startFromHome with false, so back simply finishes this screen.
        startFromHome(context, false);
    }

    public static void startFromHome(Context context, boolean fromHome){
        Intent intent = new Intent(context, PasswordUpdateByOldActivity.class);
        intent.putExtra("extra_data_key", fromHome);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_update_by_old);
        getData();
    }

    @Override
    protected void getData() {
        super.getData();
        fromHome = getIntent().getBooleanExtra("extra_data_key", false);
    }

    @Override
    protected void initUI() {

        oldPasswordView = findViewById(R.id.view_old_password);
        newPasswordView = findViewById(R.id.view_password_1);
        confirmPasswordView = findViewById(R.id.view_password_2);
        strengthView = findViewById(R.id.view_pwd_strength);
        confirmButton = findViewById(R.id.view_confirm);
        mismatchText  = findViewById(R.id.view_pwd_not_match);
        loadingView = findViewById(R.id.view_loading);

        findViewById(R.id.view_forgot_password).setOnClickListener(this);
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitNewPassword();
            }
        });

        // All three watchers apply the same rule from their own field's side: the button is
        // enabled only when every field is non-empty.
        oldPasswordView.addPasswordTextWatcher(new PasswordTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                confirmButton.setEnabled(!TextUtils.isEmpty(s)
                        && !TextUtils.isEmpty(newPasswordView.getPassword()) && !TextUtils.isEmpty(confirmPasswordView.getPassword()));
            }
        });


        newPasswordView.addPasswordTextWatcher(new PasswordTextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(editable) && !TextUtils.isEmpty(oldPasswordView.getPassword()) && !TextUtils.isEmpty(confirmPasswordView.getPassword())) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }

                // A null Editable is treated as an empty string, which hides the bar and resets it
                // to low.
                String password = editable == null ? "" : editable.toString();
                if (TextUtils.isEmpty(password)) {
                    strengthView.setStrengthLow();
                    strengthView.setVisibility(View.INVISIBLE);
                } else if (password.length() >= 8) {
                    strengthView.setVisibility(View.VISIBLE);
                    int strength = getPasswordStrength(password);
                    if (strength == 2) {
                        strengthView.setStrengthMiddle();
                    } else if (strength >= 3) {
                        strengthView.setStrengthHigh();
                    } else {
                        strengthView.setStrengthLow();
                    }
                } else {
                    strengthView.setStrengthLow();
                    strengthView.setVisibility(View.VISIBLE);
                }
            }
        });

        confirmPasswordView.addPasswordTextWatcher(new PasswordTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                confirmButton.setEnabled(!TextUtils.isEmpty(s)
                        && !TextUtils.isEmpty(oldPasswordView.getPassword()) && !TextUtils.isEmpty(newPasswordView.getPassword()));
            }
        });
    }

    /**
     * Stops at the first failing check and shows its toast. The order is: old password empty,
     * forbidden characters, length outside 8 to 64, format rule, confirmation mismatch. For
     * example, a 7-character new password that has no forbidden characters fails the length check,
     * and the format check never runs.
     */
    private void submitNewPassword() {
        if(TextUtils.isEmpty(oldPasswordView.getPassword())) {
            ToastUtils.show(oldPasswordView.getHint());
            return;
        }
        if(containsUnsafeChars(newPasswordView.getPassword())){
            ToastUtils.show(getString(R.string.password_forbid_chars_prompt));
            return;
        }
        if (TextUtils.isEmpty(newPasswordView.getPassword())
                || newPasswordView.getPassword().length() < 8 || newPasswordView.getPassword().length() > 64) {
            ToastUtils.show(getString(R.string.input_password_hint3));
            return;
        }
        if(!isValidPassword(newPasswordView.getPassword())){
            ToastUtils.show(getString(R.string.password_format_require));
            return;
        }

        if (!TextUtils.equals(newPasswordView.getPassword(), confirmPasswordView.getPassword())) {
            ToastUtils.show(getString(R.string.password_not_same));
            return;
        }

        mismatchText.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        Single.create(new SingleOnSubscribe<BaseResponse>() {
            @Override
            public void subscribe(SingleEmitter<BaseResponse> emitter) throws Exception {
                SkyworthApi userService = RetrofitProvider.getUserService();
                JsonObject jsonObject = new JsonObject();
                // Both passwords go through PasswordCrypto.digest and then encode before being
                // sent, so the plain text is never put in the JSON body.
                jsonObject.addProperty("newPassword", PasswordCrypto.encode(PasswordCrypto.digest(newPasswordView.getPassword())));
                jsonObject.addProperty("oldPassword", PasswordCrypto.encode(PasswordCrypto.digest(oldPasswordView.getPassword())));
                jsonObject.addProperty("clientId", DeviceUtils.getClientId(PasswordUpdateByOldActivity.this));

                Call<BaseResponse> responseCall = userService.updateUserPassword(RequestBodyFactory.create(jsonObject));
                // A blocking call, which is allowed here because subscribeOn(Schedulers.io())
                // moves this subscribe body off the main thread.
                Response<BaseResponse> response = responseCall.execute();
                // A missing response or body becomes a fresh BaseResponse. The consumer then
                // always receives an object and judges it by its code like any other reply.
                BaseResponse baseResponse = (response == null || response.body() == null) ? new BaseResponse() : response.body();
                emitter.onSuccess(baseResponse);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseResponse>() {
            @Override
            public void accept(BaseResponse baseResponse) throws Exception {
                Logger.debug(TAG, "resetPassword:" + baseResponse);

                // The reply can arrive after the screen is gone, so views are not touched once the
                // activity is destroyed.
                if(isDestroyed()){
                    return;
                }

                // On success the loading view is left visible because logout keeps using it until
                // navigation.
                if (200 == baseResponse.getCode()) {
                    ToastUtils.show(getString(R.string.setting_success));
                    logout();
                } else {
                    loadingView.setVisibility(View.GONE);
                    // ErrorMessageUtil receives the code together with the server message, or the
                    // generic failure string when the server message is empty.
                    ToastUtils.show(ErrorMessageUtil.getErrorMessage(baseResponse.getCode(), TextUtils.isEmpty(baseResponse.getMessage()) ? getString(R.string.setting_failed) : baseResponse.getMessage()));
                }

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.debug(TAG, "throwable:" + throwable.toString());
                loadingView.setVisibility(View.GONE);
                ToastUtils.show(getString(R.string.setting_failed));
            }
        });

    }


    /**
     * Signs out of the Aliyun SDK first, and only then calls requestSkyLogout, so the server
     * session ends after the SDK session.
     */
    private void logout() {
        if (loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
        }
        LoginBusiness.logout(new ILogoutCallback() {
            @Override public void onLogoutSuccess() {
                Logger.debug(TAG, "onLogoutSuccess: ");
                // retry(3) resubscribes up to three more times, so the server is tried at most
                // four times. doFinally sits upstream of the switch to the main thread and clears
                // the device store, unread counter and session whether the chain completes or
                // fails.
                requestSkyLogout()
                        .retry(3)
                        .doFinally(createLogoutAction())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(createLogoutObserver());
            }

            @Override
            public void onLogoutFailed(int code, String msg) {
                Logger.warn(TAG, "onLogoutFailed: code = " + code + " msg = " + msg);
                if (code == 10011) { // no toast: still log out of the server (up to 3 retries) and clear local state
                    requestSkyLogout()
                            .retry(3)
                            .observeOn(Schedulers.io())
                            .doFinally(createLogoutAction())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(createLogoutObserver());
                } else {
                    // Any other SDK failure code leaves the user signed in on this screen with a
                    // toast, and local state is not cleared.
                    loadingView.setVisibility(View.GONE);
                    ToastUtils.show(getBaseContext().getString(R.string.logout_ali_failed));
                }
            }
        });
    }

    public void clearCaches() {
        App.getInstance().getDeviceStore().clear();
    }

    public void clearCameraState() {
        MessageUnreadCounter.getInstance().clear();
    }

    /**
     * The returned Action clears three pieces of shared state: the App device store, the
     * unread-message counter and the SessionManager session.
     */
    public Action createLogoutAction() {
        return new Action() {
            @Override public void run() throws Exception {
                clearCaches();
                clearCameraState();
                SessionManager.getInstance().clear();
            }
        };
    }


    /**
     * The Completable is cold: each subscription, including every retry, makes a new HTTP logout
     * call.
     */
    public Completable requestSkyLogout() {
        Logger.debug(TAG, "skyLogout: ");
        return Completable.create(new CompletableOnSubscribe() {
            @Override public void subscribe(CompletableEmitter emitter) throws Exception {
                try {
                    SkyworthApi     testService = RetrofitProvider.getUserService();
                    Call<BaseResponse> call        = testService.logout();
                    Response<BaseResponse> response    = call.execute();
                    // Completion needs all three conditions: an HTTP success status, a non-null
                    // body and a body that reports success. Anything else becomes an IOException
                    // carrying the response text, which feeds the caller's retry.
                    if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                        Logger.debug(TAG, "subscribe: success");
                        emitter.onComplete();
                    } else {
                        emitter.onError(new IOException(response.toString()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Skips onError once the subscriber has disposed, so a late failure is not
                    // delivered to a finished subscription.
                    if(!emitter.isDisposed()){
                        emitter.onError(e);
                    }
                }
            }
        });
    }


    private CompletableObserver createLogoutObserver() {
        return new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
                // Registering with compositeDisposable lets the activity's lifecycle handling
                // dispose a pending logout.
                compositeDisposable.add(d);
            }

            @Override
            public void onComplete() {
                // The loading view is hidden, then login is opened, the logout action is logged,
                // and this screen closes.
                Logger.debug(TAG, "onComplete: ");
                loadingView.setVisibility(View.GONE);
                LoginNavigator.toLogin(PasswordUpdateByOldActivity.this);

                ActionLogger.log(getString(R.string.log_logout));
                if (!isFinishing()) {
                    finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                loadingView.setVisibility(View.GONE);
                LoginNavigator.toLogin(PasswordUpdateByOldActivity.this);
                if (!isFinishing()) {
                    finish();
                }
            }
        };
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The 2 is passed unchanged to CaptchaObtainActivity, and this screen closes so it is
            // not left behind the recovery flow.
            case R.id.view_forgot_password:
                CaptchaObtainActivity.launch(this, 2);
                finish();
                break;
        }
    }

    @Override public void onBackPressed() {
        // When opened from home, the home screen is relaunched with its task cleared after the
        // normal back handling.
        super.onBackPressed();
        if(fromHome){
            HomeActivity.launchClearTask(this, true, null);
        }
        finish();
    }
}
