/*
 * Inflates the spinner layout into a vertical, centred linear layout and keeps a hint line that is
 * shown only while it has text. Because onTouchEvent reports every touch as handled, touches that
 * reach it are not passed on to the views under it.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennetra.picamera.R;

/**
 * Full-area loading overlay: a spinner with an optional hint line; it takes the touches while shown.
 */
public class LoadingView extends LinearLayout {
    private TextView hintView;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(android.view.Gravity.CENTER);
        inflate(context, R.layout.view_loading, this);
        hintView = findViewById(R.id.view_loading_hint);
        // Hidden until setHint receives non-empty text.
        hintView.setVisibility(View.GONE);
    }

    public void setHint(String hint) {
        hintView.setText(hint);
        // TextUtils.isEmpty is true for both null and "", so setHint(null) and setHint("") both
        // clear and hide the line.
        hintView.setVisibility(TextUtils.isEmpty(hint) ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
