package com.zennetra.picamera.login.view;

import android.text.TextWatcher;

/**
 * A TextWatcher for the login inputs that only need afterTextChanged.
 */
public abstract class PasswordTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
