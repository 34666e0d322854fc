/*
 * A password field with a title, a show/hide checkbox and an optional hint, configured from the
 * PasswordEditTextView3 styleable. Checking the box makes the password readable and unchecking
 * masks it again. After each switch the cursor is placed at the end of the text. setCheckable
 * drives the same listener from code. getPassword returns the text, or an empty string when there
 * is no Editable, and the hint can be read or replaced.
 */
package com.zennetra.picamera.login.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;

/**
 * 显示输入密码的文本框，可以设置输入的内容是否显示。
 */
public class PasswordEditTextView3 extends ConstraintLayout {
    private static final String TAG = "PasswordEditTextView";
    private EditText passwordInput = null;
    private CheckBox showPasswordSwitch = null;
    private TextView titleView;

    public PasswordEditTextView3(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewGroup.inflate(context, R.layout.view_login_phone_password_input_3, this);
        // Index 1 supplies the title and index 0 the hint. Both are optional and both are read
        // before recycle, because the array cannot be used afterwards.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PasswordEditTextView3);
        String value = a.getString(1);
        String hint = a.getString(0);
        a.recycle();

        titleView = (TextView) findViewById(R.id.view_title);
        // A missing or empty title keeps the text defined in the layout; the hint below follows
        // the same rule.
        if (!TextUtils.isEmpty(value)) {
            titleView.setText(value);
        }

        passwordInput = (EditText) findViewById(R.id.view_input_text);
        if (!TextUtils.isEmpty(hint)) {
            passwordInput.setHint(hint);
        }

        showPasswordSwitch = (CheckBox) findViewById(R.id.view_show_password_switch);
        showPasswordSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the variation changes, between visible and masked password; TYPE_CLASS_TEXT
                // stays set in both cases.
                passwordInput.setInputType(isChecked
                        ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                // Places the cursor after the last character once the input type has changed.
                passwordInput.setSelection(passwordInput.getText().length());//设置光标位置
            }
        });
    }

    public void addPasswordTextWatcher(TextWatcher watcher) {
        passwordInput.addTextChangedListener(watcher);
    }

    public String getHint() {
        return (String) passwordInput.getHint();
    }

    public String getPassword() {
        Editable password = passwordInput.getText();
        return (password != null ? password.toString() : "");
    }

    public void setCheckable(boolean check) {
        // Changing the checked state fires the listener above, so true shows the password and
        // false hides it. Setting the current state again changes nothing.
        showPasswordSwitch.setChecked(check);
    }

    public void setInputHint(String hint) {
        passwordInput.setHint(hint);
    }


}
