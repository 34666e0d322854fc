/*
 * A password field with a show/hide checkbox and an optional hint taken from the
 * PasswordEditTextView2 styleable. Checking the box switches the field to a visible-password input
 * type, and unchecking it switches back to masked. After each switch the cursor is placed at the
 * end of the text. setCheckable triggers the same listener from code, and the remaining methods
 * read or write the text and hint.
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

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;

/**
 * 显示输入密码的文本框，可以设置输入的内容是否显示。
 */
public class PasswordEditTextView2 extends ConstraintLayout {
    private static final String TAG = "PasswordEditTextView";
    private EditText passwordInput = null;
    private CheckBox showPasswordSwitch = null;

    public PasswordEditTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewGroup.inflate(context, R.layout.view_login_phone_password_input_2, this);
        // Index 0 of the styleable is read as the hint. The array is recycled right away because
        // no other attribute is needed.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PasswordEditTextView2);
        String hint = a.getString(0);
        a.recycle();

        passwordInput = (EditText) findViewById(R.id.view_input_text);
        // A missing or empty attribute leaves the hint defined in the layout.
        if (!TextUtils.isEmpty(hint)) {
            passwordInput.setHint(hint);
        }

        showPasswordSwitch = (CheckBox) findViewById(R.id.view_show_password_switch);
        showPasswordSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both types keep TYPE_CLASS_TEXT; only the variation changes, between visible and
                // masked password.
                passwordInput.setInputType(isChecked
                        ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordInput.setSelection(passwordInput.getText().length());//设置光标位置
            }
        });
    }

    public void addPasswordTextWatcher(TextWatcher watcher) {
        passwordInput.addTextChangedListener(watcher);
    }

    public String getHint() {
        // Returns null when no hint is set.
        return (String) passwordInput.getHint();
    }

    public String getPassword() {
        Editable password = passwordInput.getText();
        return (password != null ? password.toString() : "");
    }

    public void setCheckable(boolean check) {
        // Changing the checked state fires the listener above, so true reveals the password and
        // false masks it. Setting the state it already has changes nothing.
        showPasswordSwitch.setChecked(check);
    }

    public void setInputHint(String hint) {
        passwordInput.setHint(hint);
    }

    public void setPassword(String password) {
        passwordInput.setText(password);
    }
}
