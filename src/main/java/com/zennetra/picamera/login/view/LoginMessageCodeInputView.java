/*
 * A compound view for entering an SMS code, with a seconds counter and a send button, all inflated
 * from one layout. The constructor looks up the three child views, and later methods use them
 * without null checks, so the layout must contain those ids. startCountdown and resetCountdown
 * share the `counting` flag and the single timer field. Starting a countdown cancels any earlier
 * timer, disables the button and shows the whole seconds left. The timer's finish callback or
 * resetCountdown then returns the view to idle. Callers read the code with getMessageCode and can
 * react to typing through added watchers.
 */
package com.zennetra.picamera.login.view;

import android.content.Context;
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

public class LoginMessageCodeInputView extends ConstraintLayout {
    private static final String TAG = LoginMessageCodeInputView.class.getSimpleName();
    private EditText messageCodeInput = null;
    private TextView downSecondView = null;
    private TextView sendMessageCodeView = null;
    /**
     * Holds only the most recent timer. It is null until the first startCountdown, which is why
     * both cancel sites check it.
     */
    private CountDownTimer countDownTimer = null;
    private TextView.OnEditorActionListener editorActionListener;
    /**
     * True from startCountdown until the timer finishes or resetCountdown runs. Callers read it
     * through isCounting.
     */
    private boolean counting = false;

    public LoginMessageCodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewGroup.inflate(context, R.layout.view_login_phone_message_code_input, this);
        messageCodeInput = (EditText) findViewById(R.id.view_input_text);
        downSecondView = (TextView) findViewById(R.id.view_down_second);
        sendMessageCodeView = (TextView) findViewById(R.id.view_send_message_code);
    }

    public boolean isCounting() {
        return counting;
    }

    /**
     * Returns the view to idle straight away and sets the button label to R.string.send. A natural
     * finish sets R.string.send_message_code instead, so the label after a manual reset differs
     * from the label after a timeout.
     */
    public void resetCountdown() {
        downSecondView.setVisibility(View.INVISIBLE);
        downSecondView.setText("");
        sendMessageCodeView.setText(R.string.send);
        sendMessageCodeView.setEnabled(true);
        counting = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public void addMessageCodeTextWatcher(TextWatcher watcher) {
        messageCodeInput.addTextChangedListener(watcher);
    }

    /**
     * The old timer is cancelled first so that only one timer writes into the shared views. The
     * first value shown is whole seconds, truncated: 60000 ms shows "60" and 59999 ms shows "59".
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

        // Built with 1000 and TimeUnit.MILLISECONDS, then started below with the full duration.
        // Each onTick rewrites the counter with the remaining whole seconds, and onFinish undoes
        // everything startCountdown changed.
        countDownTimer = new CountDownTimer(1000, TimeUnit.MILLISECONDS, new CountDownTimer.CountDownCallback() {
            @Override
            public void onFinish(CountDownTimer timer) {
                downSecondView.setVisibility(View.INVISIBLE);
                downSecondView.setText("");
                sendMessageCodeView.setText(R.string.send_message_code);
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
     * Returns the raw text without trimming, or an empty string when the field has no Editable.
     */
    public String getMessageCode() {
        Editable phoneNo = messageCodeInput.getText();
        return (phoneNo != null ? phoneNo.toString() : "");
    }

    public void setMessageCode(String phoneNo) {
        messageCodeInput.setText(phoneNo);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
        this.editorActionListener = l;
        if (messageCodeInput != null) {
            messageCodeInput.setOnEditorActionListener(l);
        }
    }

    /**
     * Toggles the button on its own. Enabling it during a countdown neither stops the timer nor
     * clears `counting`.
     */
    public void setSendCaptchaViewEnable(boolean enabled) {
        sendMessageCodeView.setEnabled(enabled);
    }

    public void setSendMessageCodeClickListener(OnClickListener listener) {
        sendMessageCodeView.setOnClickListener(listener);
    }
}
