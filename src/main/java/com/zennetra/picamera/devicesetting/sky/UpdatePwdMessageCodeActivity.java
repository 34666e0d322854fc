/*
 * Screen for setting a new camera password after the user proves control of a phone number with a
 * message code. The phone field is prefilled from the session's user name. The send-code button
 * validates the number, starts a 60-second countdown and asks the server for a code. Confirm asks
 * the server to check the entered code and, only on a 200 reply, passes an SK_SETTING_SET_PASSWORD
 * command holding just the new password to UpdatePwdByOldActivity.sendPassword. Both server calls
 * run through sendToServer, which handles the countdown reset and the error toasts for both.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonObject;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.login.model.ExpireTimeResponse;
import com.zennetra.picamera.login.view.LoginMessageCodeInputView;
import com.zennetra.picamera.login.view.LoginPhoneInputView2;
import com.zennetra.picamera.login.view.PasswordEditTextView2;
import com.zennetra.picamera.skyhttp.AuthModels.SessionManager;
import com.zennetra.picamera.skyhttp.RequestBodyFactory;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.PasswordUtil;
import com.zennetra.picamera.utils.PicameraUtils;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class UpdatePwdMessageCodeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = UpdatePwdMessageCodeActivity.class.getSimpleName();
    private LoginMessageCodeInputView messageCodeInput = null;
    private LoginPhoneInputView2 phoneInput = null;
    private PasswordEditTextView2 passwordView = null;

    public static void start(Context context) {
        Intent intent = new Intent(context, UpdatePwdMessageCodeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd_message_code);
    }

    @Override
    protected void initUI() {
        messageCodeInput = (LoginMessageCodeInputView) findViewById(R.id.view_message_code_input);
        phoneInput = (LoginPhoneInputView2) findViewById(R.id.view_phone_no_input);
        passwordView = findViewById(R.id.view_password);

        String username = SessionManager.getInstance().getUserName();
        if (!TextUtils.isEmpty(username)) {
            phoneInput.setPhoneNo(username);
        }

        findViewById(R.id.view_confirm).setOnClickListener(this);

        messageCodeInput.setSendMessageCodeClickListener(sendCodeClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private View.OnClickListener sendCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String phoneNo = phoneInput.getPhoneNo();
            if (TextUtils.isEmpty(phoneNo)) {
                ToastUtils.show(getString(R.string.please_input_phone_number));
                return;
            }

            // Any 11-digit number is accepted; the format check is skipped in debug mode
            if (phoneNo.matches("[\\d]{11}") || PicameraUtils.isDebugMode()) {
            } else {
                ToastUtils.show(getString(R.string.phone_number_incorrect));
                return;
            }

            // The countdown starts before the request is sent, and 60000L is in milliseconds.
            // sendToServer resets it when the server replies with a code other than 200, but a
            // thrown request error leaves it running.
            messageCodeInput.startCountdown(60000L);
            logPhoneNumber(phoneNo);
            JsonObject body = new JsonObject();
            body.addProperty("phoneCode", App.getInstance().getRegionInfo().getPhoneCode());
            body.addProperty("phone", phoneNo);
            body.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");
            // A 200 reply needs no further step here, so the success callback is empty.
            sendToServer(RetrofitProvider.getLoginApi().requestCaptcha(RequestBodyFactory.create(body)), response -> { });
        }
    };

    /**
     * Runs the server call off the main thread; a reply other than 200 stops the countdown and
     * shows the server's message.
     */
    private void sendToServer(final retrofit2.Call<ExpireTimeResponse> call, Consumer<ExpireTimeResponse> onSuccess) {
        compositeDisposable.add(Single.fromCallable(() -> {
            // execute blocks, which is why this runs on Schedulers.io(). A null body is replaced
            // by an empty ExpireTimeResponse so the chain never carries null, which RxJava
            // forbids, and that reply still goes through the same code check.
            ExpireTimeResponse response = call.execute().body();
            return response == null ? new ExpireTimeResponse() : response;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            if (response.getCode() == 200) {
                onSuccess.accept(response);
            } else {
                messageCodeInput.resetCountdown();
                // The server's message is shown if it has one; an empty message falls back to the
                // generic send-failure text.
                ToastUtils.show(TextUtils.isEmpty(response.getMessage()) ? getString(R.string.failure_send_message_code) : response.getMessage());
            }
        }, error -> ToastUtils.show(getString(R.string.request_fail))));
    }

    private void logPhoneNumber(String phoneNumber) {
        Logger.debug(TAG, "phoneNo: " + phoneNumber);
    }

    /**
     * Confirm: the server checks the message code, then the camera of the launching intent gets the
     * new password (a recorder's encrypted, as its change by the old password sends it).
     */
    @Override
    public void onClick(View v) {
        // The camera comes from an extra_iot_id extra on the launching intent; if no device
        // matches, the screen shows request_fail and sends nothing.
        final CameraInfo camera = App.getInstance().getDeviceStore().getDevice(getIntent().getStringExtra("extra_iot_id"));
        if (camera == null) {
            ToastUtils.show(getString(R.string.request_fail));
            return;
        }
        // The command is built before the code check, so the success lambda only has to send it;
        // it includes no old password.
        final JsonObject command = CommandBuilder.buildCommandJson("SK_SETTING_SET_PASSWORD");
        boolean recorder = TextUtils.equals("NVR", camera.getDeviceProductInfo().getDeviceType());
        command.addProperty("newpassword", recorder ? PasswordUtil.encryptBy3des(passwordView.getPassword()) : passwordView.getPassword());
        // checkCaptcha takes the code and the phone number as they appear in the inputs at the
        // moment of the tap.
        sendToServer(RetrofitProvider.getLoginApi().checkCaptcha(messageCodeInput.getMessageCode(), phoneInput.getPhoneNo()),
                response -> UpdatePwdByOldActivity.sendPassword(this, camera, command));
    }
}
