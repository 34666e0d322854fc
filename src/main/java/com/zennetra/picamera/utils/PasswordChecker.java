package com.zennetra.picamera.utils;

import android.text.TextUtils;

/**
 * Format and strength of a password. Strength is the number of kinds of character in it: lower
 * case, upper case, digits and other signs; 2 reads as middle and 3 or more as high. The length
 * bounds are checked by the screens themselves.
 */
public class PasswordChecker {

    /**
     * Valid when it has no white space and at least two kinds of character.
     */
    public boolean isValid(String password) {
        if (TextUtils.isEmpty(password)) {
            return false;
        }
        for (int i = 0; i < password.length(); i++) {
            if (Character.isWhitespace(password.charAt(i))) {
                return false;
            }
        }
        return getStrength(password) >= 2;
    }

    public int getStrength(String password) {
        if (TextUtils.isEmpty(password)) {
            return 0;
        }
        boolean lower = false;
        boolean upper = false;
        boolean digit = false;
        boolean other = false;
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (c >= 'a' && c <= 'z') {
                lower = true;
            } else if (c >= 'A' && c <= 'Z') {
                upper = true;
            } else if (c >= '0' && c <= '9') {
                digit = true;
            } else {
                other = true;
            }
        }
        return (lower ? 1 : 0) + (upper ? 1 : 0) + (digit ? 1 : 0) + (other ? 1 : 0);
    }

    /**
     * A password that needs no risk warning: at least 8 characters and high strength.
     */
    public boolean isStrongPassword(String password) {
        return password != null && password.length() >= 8 && getStrength(password) >= 3;
    }
}
