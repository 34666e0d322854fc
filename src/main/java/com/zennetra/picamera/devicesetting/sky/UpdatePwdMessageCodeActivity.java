package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.login.view.LoginMessageCodeInputView;
import com.zennetra.picamera.login.view.LoginPhoneInputView2;
import com.zennetra.picamera.login.view.PasswordEditTextView2;
import com.zennetra.picamera.skyhttp.AuthModels.SessionManager;
import com.zennetra.picamera.utils.PicameraUtils;
import com.zennetra.picamera.view.ToastUtils;

/**
 * Screen for changing a password with a message code sent to a phone number.
 */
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
        // The phone field is prefilled from the session user name only when one exists.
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

    /**
     * Built as a field initializer, so it already exists when initUI hands it to messageCodeInput.
     */
    private View.OnClickListener sendCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String phoneNo = phoneInput.getPhoneNo();
            // The empty check comes first, so a blank field never shows the format error.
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

            // The 60000 ms (60 s) countdown starts only after both checks pass.
            messageCodeInput.startCountdown(60000L);
            logPhoneNumber(phoneNo);
        }
    };

    private void logPhoneNumber(String phoneNumber) {
        // The phone number is logged in full at debug level.
        Logger.debug(TAG, "phoneNo: " + phoneNumber);
    }

    @Override
    public void onClick(View v) {

    }
}
