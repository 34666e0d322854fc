/*
 * Inflates the login layout and nothing more; its initUI override is empty, so this class finds no
 * views and attaches no listeners itself.
 */
package com.zennetra.picamera.login;

import android.os.Bundle;

import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;

public class LoginActivity extends BaseActivity {
    private static final String TAG = LoginActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initUI() {

    }
}
