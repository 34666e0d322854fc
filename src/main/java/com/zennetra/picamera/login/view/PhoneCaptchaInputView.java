/*
 * An SMS-captcha input whose layout can be replaced through attribute index 0 of the
 * PhoneCaptchaInputView styleable. startCountdown disables the send button and shows whole seconds
 * left, using one timer field and the `counting` flag. The timer's finish callback or
 * resetCountdown restores the idle state. After a reset the button label is
 * R.string.send_message_code, and after a natural finish it is R.string.send. getMessageCode
 * returns the untrimmed text.
 */
package com.zennetra.picamera.login.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.CountDownTimer;

import java.util.concurrent.TimeUnit;

public class PhoneCaptchaInputView extends ConstraintLayout {
    private static final String TAG = LoginMessageCodeInputView.class.getSimpleName();
    private EditText codeInput = null;
    private TextView downSecondView = null;
    private TextView sendMessageCodeView = null;
    private CountDownTimer countDownTimer = null;
    private TextView.OnEditorActionListener editorActionListener;
    private boolean counting = false;

    public PhoneCaptchaInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PhoneCaptchaInputView);
        // When the attribute is absent the default view_phone_captcha_input is inflated. Any
        // layout supplied must contain the three ids looked up below, because later methods use
        // them without null checks.
        int resId = a.getResourceId(0, R.layout.view_phone_captcha_input);
        ViewGroup.inflate(context, resId, this);
        a.recycle();
        codeInput = (EditText) findViewById(R.id.view_input_text);
        downSecondView = (TextView) findViewById(R.id.view_down_second);
        sendMessageCodeView = (TextView) findViewById(R.id.view_send_message_code);
    }

    public boolean isCounting() {
        return counting;
    }

    /**
     * Restores idle at once, clearing the counter and enabling the button. The timer is cancelled
     * only if one has been started.
     */
    public void resetCountdown() {
        downSecondView.setVisibility(View.INVISIBLE);
        downSecondView.setText("");
        sendMessageCodeView.setText(R.string.send_message_code);
        sendMessageCodeView.setEnabled(true);
        counting = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public void addMessageCodeTextWatcher(TextWatcher watcher) {
        codeInput.addTextChangedListener(watcher);
    }

    /**
     * Cancelling first leaves a single timer writing into the shared views. The first value shown
     * is truncated to whole seconds: 60000 ms shows "60" and 59500 ms shows "59".
     */
    public void startCountdown(long millisec) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        downSecondView.setVisibility(View.VISIBLE);
        sendMessageCodeView.setEnabled(false);
        sendMessageCodeView.setText(R.string.resend);
        downSecondView.setText(String.valueOf(millisec / 1000));
        counting = true;

        // Constructed with 1000 and TimeUnit.MILLISECONDS and started with the full duration.
        // onTick refreshes the seconds shown, and onFinish hides the counter and re-enables the
        // button.
        countDownTimer = new CountDownTimer(1000, TimeUnit.MILLISECONDS, new CountDownTimer.CountDownCallback() {
            @Override
            public void onFinish(CountDownTimer timer) {
                downSecondView.setVisibility(View.INVISIBLE);
                downSecondView.setText("");
                sendMessageCodeView.setText(R.string.send);
                sendMessageCodeView.setEnabled(true);
                counting = false;
            }

            @Override
            public void onTick(CountDownTimer timer, long millisUntilFinished) {
                downSecondView.setText(String.valueOf(millisUntilFinished / 1000));
            }
        });
        countDownTimer.start(millisec);
    }

    /**
     * Returns "" when there is no Editable; the text is not trimmed.
     */
    public String getMessageCode() {
        Editable phoneNo = codeInput.getText();
        return (phoneNo != null ? phoneNo.toString() : "");
    }

    public void setMessageCode(String phoneNo) {
        codeInput.setText(phoneNo);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
        this.editorActionListener = l;
        if (codeInput != null) {
            codeInput.setOnEditorActionListener(l);
        }
    }

    /**
     * Toggles the button on its own. Enabling it during a countdown neither cancels the timer nor
     * clears `counting`.
     */
    public void setSendCaptchaViewEnable(boolean enabled) {
        sendMessageCodeView.setEnabled(enabled);
    }

    public void setSendMessageCodeClickListener(OnClickListener listener) {
        sendMessageCodeView.setOnClickListener(listener);
    }
}
