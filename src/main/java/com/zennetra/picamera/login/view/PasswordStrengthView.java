/*
 * Shows password strength as a single image that the caller swaps between the high, middle and low
 * drawables with the three setters. Nothing here measures a password; the caller decides which
 * level to show.
 */
package com.zennetra.picamera.login.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;

public class PasswordStrengthView extends ConstraintLayout {
    private ImageView strengthImage = null;

    /**
     * Chains to the three-argument constructor with null attributes and default style 0, so each
     * construction path inflates the same layout.
     */
    public PasswordStrengthView(Context context) {
        this(context, null);
    }

    public PasswordStrengthView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordStrengthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewGroup.inflate(context, R.layout.view_password_strength, this);
        initViews();
    }

    private void initViews() {
        // The setters use this view without a null check, so the layout must contain this id.
        strengthImage = (ImageView) findViewById(R.id.view_password_strength);
    }

    /**
     * 设置密码强度为“高”
     */
    public void setStrengthHigh() {
        strengthImage.setImageResource(R.drawable.password_strength_high);
    }

    /**
     * 设置密码强度为“低”
     */
    public void setStrengthLow() {
        strengthImage.setImageResource(R.drawable.password_strength_low);
    }

    /**
     * 设置密码强度为“中”
     */
    public void setStrengthMiddle() {
        strengthImage.setImageResource(R.drawable.password_strength_middle);
    }
}
