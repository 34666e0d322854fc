/*
 * Abstract base for password screens: subclasses use its helpers to reject passwords holding any
 * of < > & or a backslash, and to get validity and strength from a PasswordChecker it owns, with
 * public length limits for them.
 */
package com.zennetra.picamera.login;

import android.text.TextUtils;

import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.utils.PasswordChecker;

public abstract class PasswordActivity extends BaseActivity {

    public static final int MIN_PASSWORD_LENGTH = 8;
    public static final int MAX_PASSWORD_LENGTH = 64;

    private PasswordChecker passwordValidator = new PasswordChecker();

    /**
     * Null or empty counts as safe; e.g. "a<b" returns true and "abc" returns false.
     */
    protected boolean containsUnsafeChars(String password) {
        if (TextUtils.isEmpty(password)) {
            return false;
        }
        // < > & \
        return password.contains("<") || password.contains(">") || password.contains("&") || password.contains("\\");
    }

    protected boolean isValidPassword(String password) {
        return passwordValidator.isValid(password);
    }

    protected int getPasswordStrength(String password) {
        return passwordValidator.getStrength(password);
    }
}
