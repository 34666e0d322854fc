/*
 * Inflates a layout with an image and a text into a vertical, horizontally centred column, with
 * one setter for each. Callers choose the image resource and the text for every upgrade state, and
 * the view keeps no state of its own.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennetra.picamera.R;

/**
 * Firmware upgrade state: a status image over a status text.
 */
public class UpgradeStatusView extends LinearLayout {
    private final ImageView statusImageView;
    private final TextView statusHintView;

    public UpgradeStatusView(Context context) {
        this(context, null);
    }

    public UpgradeStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        inflate(context, R.layout.view_upgrade_status, this);
        statusImageView = findViewById(R.id.view_status_image);
        statusHintView = findViewById(R.id.view_status_hint);
    }

    public void setStatusImageView(int resId) {
        // resId is a drawable resource id, passed straight to setImageResource.
        statusImageView.setImageResource(resId);
    }

    public void setStatusHintView(String text) {
        // A null text clears the hint.
        statusHintView.setText(text);
    }
}
