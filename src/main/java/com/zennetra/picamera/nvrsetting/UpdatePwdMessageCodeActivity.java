/*
 * Screen for changing the login password with an SMS code. initUI fills in the phone number from
 * SessionManager and wires the send-code button and the confirm button. Pressing send-code checks
 * the number, starts a 60-second countdown on the code input, and logs the number. The activity
 * clears the inherited compositeDisposable when it stops.
 */
package com.zennetra.picamera.nvrsetting;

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
import com.zennetra.picamera.skyhttp.SessionManager;
import com.zennetra.picamera.utils.PicameraUtils;
import com.zennetra.picamera.view.ToastUtils;

/**
 * 通过手机验证码修改登录密码
 */
public class UpdatePwdMessageCodeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = UpdatePwdMessageCodeActivity.class.getSimpleName();
    // 验证码
    private LoginMessageCodeInputView messageCodeInput = null;
    // 手机号码
    private LoginPhoneInputView2 phoneInput = null;
    // 新密码
    private PasswordEditTextView2 passwordInput = null;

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
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the disposables collected by BaseActivity whenever the screen stops, not only
        // when it is destroyed.
        compositeDisposable.clear();
    }

    @Override
    protected void initUI() {
        messageCodeInput = findViewById(R.id.view_message_code_input);
        phoneInput = findViewById(R.id.view_phone_no_input);
        passwordInput = findViewById(R.id.view_password);

        // The number comes from the current session, so the user normally does not have to type
        // it.
        String phoneNo = SessionManager.getInstance().getPhoneNumber();
        phoneInput.setPhoneNo(phoneNo);
        findViewById(R.id.view_confirm).setOnClickListener(this);

        // 获取验证码
        messageCodeInput.setSendMessageCodeClickListener(sendCodeClickListener);
    }


    // 验证码按钮点击事件
    private View.OnClickListener sendCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A number is accepted only if the whole string is exactly 11 digits, or if it is
            // non-empty while test mode is on. Example: a 10-digit number shows
            // phone_number_incorrect unless test mode is on. On acceptance the countdown runs for
            // 60000 ms, which is 60 seconds.
            String phoneNumber = phoneInput.getPhoneNo();
            if (TextUtils.isEmpty(phoneNumber)) {
                ToastUtils.showToast(getString(R.string.please_input_phone_number));
            } else if (phoneNumber.matches("[\\d]{11}")
                    || PicameraUtils.isTestMode()) {
                // 倒计时
                messageCodeInput.startCountdown(60000L);
                logPhoneNumber(phoneNumber);
            } else {
                ToastUtils.showToast(getString(R.string.phone_number_incorrect));
            }
        }
    };

    /**
     * Writes the accepted number to the debug log. The send-code handler does this right after
     * starting the countdown.
     */
    private void logPhoneNumber(final String phoneNo) {
        Logger.debug(TAG, "phoneNo: " + phoneNo);
    }

    @Override
    public void onClick(View v) {
    }
}
