/*
 * Lays out a single-line password field and a check box side by side; checking the box switches
 * the field to a visible-password input type and unchecking it masks the text again, while
 * getPassword reads whatever is currently typed.
 */
package com.zennetra.picamera.devicesetting.jco.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A password input with a box that shows or masks what was typed. A password shorter than
 * getMinLength() is not accepted by the screens using it.
 */
public class PasswordEditTextView extends LinearLayout {
    private static final int MIN_LENGTH = 6;

    private final EditText passwordInput;

    public PasswordEditTextView(Context context) {
        this(context, null);
    }

    public PasswordEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        passwordInput = new EditText(context);
        passwordInput.setSingleLine(true);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Width 0 with weight 1 lets the field take all the width the check box leaves.
        addView(passwordInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        CheckBox showPassword = new CheckBox(context);
        showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                passwordInput.setInputType(isChecked
                        ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                // Changing the input type can move the cursor, so it is put back after the last
                // character.
                passwordInput.setSelection(passwordInput.getText().length());
            }
        });
        addView(showPassword, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public String getPassword() {
        Editable password = passwordInput.getText();
        // Returns an empty string rather than null when the field has no text.
        return password != null ? password.toString() : "";
    }

    public int getMinLength() {
        return MIN_LENGTH;
    }
}
