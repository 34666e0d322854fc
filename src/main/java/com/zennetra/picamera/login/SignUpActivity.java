/*
 * A sign-up screen with phone-number, SMS-code, two password fields and a user-agreement check.
 * The send-code button checks the phone number and then starts a 60-second countdown on the code
 * input. validateSignUpInput checks the entered values in a fixed order and shows a toast for the
 * first one that fails.
 */
package com.zennetra.picamera.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.login.view.LoginMessageCodeInputView;
import com.zennetra.picamera.login.view.LoginPhoneInputView2;
import com.zennetra.picamera.login.view.PasswordEditTextView2;
import com.zennetra.picamera.login.view.ProtocolView;
import com.zennetra.picamera.utils.PicameraUtils;
import com.zennetra.picamera.view.ToastUtils;

public class SignUpActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = SignUpActivity.class.getSimpleName();
    private ProtocolView protocolView;
    private PasswordEditTextView2 passwordView;
    private PasswordEditTextView2 confirmPasswordView;
    private LoginPhoneInputView2 phoneInputView;
    private LoginMessageCodeInputView messageCodeInputView;
    private TextView signUpButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
    }



    @Override
    protected void initUI() {
        protocolView = findViewById(R.id.view_user_protocol);
        // Both agreement links show the same toast.
        protocolView.setOnProtocolTextClickListener(new ProtocolView.ProtocolClickListener() {
            @Override
            public void onLastLinkClick() {
                ToastUtils.show(getString(R.string.click_user_protocol));
            }

            @Override
            public void onFirstLinkClick() {
                ToastUtils.show(getString(R.string.click_user_protocol));
            }
        });
        passwordView = findViewById(R.id.view_password);
        confirmPasswordView = findViewById(R.id.view_password_confirm);
        phoneInputView  = findViewById(R.id.view_phone_no_input);
        messageCodeInputView  = findViewById(R.id.view_message_code_input);
        messageCodeInputView.setSendMessageCodeClickListener(sendCodeListener);
        signUpButton = findViewById(R.id.view_signup);
        signUpButton.setOnClickListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Subscriptions collected in the inherited compositeDisposable are dropped every time the
        // screen stops.
        compositeDisposable.clear();
    }


    private View.OnClickListener sendCodeListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            String phoneNo = phoneInputView.getPhoneNo();
            if(TextUtils.isEmpty(phoneNo)){
                ToastUtils.show(getString(R.string.please_input_phone_number));
                return;
            }

            // Outside test mode the number must be exactly 11 digits. For example, "1380013800"
            // has 10 digits and gets the incorrect-number toast.
            if(!phoneNo.matches("[\\d]{11}") && !PicameraUtils.isTestMode()){
                ToastUtils.show(getString(R.string.phone_number_incorrect));
                return;
            }

             // 60 * 1000 is 60000 milliseconds, so the send-code button counts down one minute.
             messageCodeInputView.startCountdown(60 * 1000);
             logPhoneNumber(phoneNo);
        }
    };

    private void logPhoneNumber(String phoneNo){
        Logger.debug(TAG, "phoneNo: " + phoneNo);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
        }
    }

    /**
     * Checks run in the order phone, SMS code, both passwords present, passwords equal, agreement
     * accepted. Only when every check passes is submitSignUp called, and no toast is shown in that
     * case.
     */
    private void validateSignUpInput(String phoneNo, String messageCode, String password, String passwordConfirm){
        String toastMessage = "";
        if(TextUtils.isEmpty(phoneNo)){
            toastMessage = "Invalid phoneNo: " + phoneNo;
        }else if(TextUtils.isEmpty(messageCode)){
            toastMessage = "Invalid message: " + messageCode;
        }else if(TextUtils.isEmpty(password) || TextUtils.isEmpty(passwordConfirm)){
            toastMessage = "Password can not be empty: ";
        }else if(!TextUtils.equals(password, passwordConfirm)){
            toastMessage = "The two passwords did not match ";
        } else if(!protocolView.isAgreed()){
            toastMessage = "Need to agree to the user agreement to register";
        }else{
            submitSignUp(phoneNo, messageCode, password);
            return;
        }

        ToastUtils.show(toastMessage);

    }

    private void submitSignUp(String phoneNo, String messageCode, String password){

    }
}
