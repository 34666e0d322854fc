/*
 * A clickable text view, hidden at start, that showLimit makes visible with a countdown. A
 * CountDownTimer rewrites the remaining seconds every second and hides the view when it finishes.
 * Only one timer runs at a time: a new showLimit cancels the old one, and detaching from the
 * window cancels it too.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.zennetra.picamera.R;

/**
 * Covers a login form while the server refuses further tries, counting the seconds down; it
 * hides itself when the time is up.
 */
public class LoginLimitView extends AppCompatTextView {
    private CountDownTimer timer;

    public LoginLimitView(Context context) {
        this(context, null);
    }

    public LoginLimitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // Being clickable makes the view consume taps, so while it is shown the form under it
        // cannot be used.
        setClickable(true);
        setVisibility(GONE);
    }

    /**
     * Shows the lock for the given milliseconds.
     */
    public void showLimit(long millis) {
        if (timer != null) {
            timer.cancel();
        }
        setVisibility(VISIBLE);
        // Rounds up so that part of a second still counts: 1500 ms shows 2, 1000 shows 1, and only
        // 0 shows 0.
        setText(getContext().getString(R.string.h_login_limit_hint, (millis + 999) / 1000));
        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText(getContext().getString(R.string.h_login_limit_hint, (millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                setVisibility(GONE);
                // Clearing the field lets onDetachedFromWindow skip cancelling a timer that has
                // already finished.
                timer = null;
            }
        };
        timer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
