/*
 * Shows a loading image whose background frame animation plays, and hides the view after a
 * timeout. showLoading posts a delayed hide message to a Handler and makes the view visible. When
 * that message arrives, hideLoading sets the view GONE. clearLoadingFast hides the view at once
 * and drops the pending message. After the view is detached the handler is released, and from then
 * on showLoading does nothing.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zennetra.picamera.R;

public class SkyLoadingView extends RelativeLayout {
    private Context mContext;
    private final int SHOW_MIN_DURATION = 10000;
    private final int SHOW_MAX_DURATION = 60000;
    /**
     * Delay in milliseconds before the hide message fires. It starts at 10000.
     */
    private int showDuration = SHOW_MIN_DURATION;
    /**
     * Message code that handleMyMessage matches in order to hide the view.
     */
    private final int MSG_HIDE_LOADING = 2439;
    private Handler mHandler;
    private ImageView loadingView;

    public SkyLoadingView(Context context) {
        super(context);
        // The no-argument Handler is bound to the Looper of the thread running the constructor, so
        // the hide message is handled on that thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                handleMyMessage(msg);
            }
        };
        mContext = context;
        initLoadingLayout();
    }

    public SkyLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                handleMyMessage(msg);
            }
        };
        mContext = context;
        initLoadingLayout();
    }

    public SkyLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                handleMyMessage(msg);
            }
        };
        mContext = context;
        initLoadingLayout();
    }

    private void handleMyMessage(Message msg) {
        if (msg.what == MSG_HIDE_LOADING) {
            hideLoading();
        }
    }

    private void initLoadingLayout() {
        inflate(mContext, R.layout.loading_space, this);
        loadingView = findViewById(R.id.sky_loading_img);
    }

    public void setShowDuration(int duration) {
        // Both bounds are exclusive, and out-of-range values are ignored. For example, 30000 is
        // accepted, while 10000 or 60000 keeps the current value.
        if (duration > SHOW_MIN_DURATION && duration < SHOW_MAX_DURATION) {
            showDuration = duration;
        }
    }

    public boolean isShowing() {

        // Reports visibility only. It does not check whether a hide message is still pending.
        boolean isShowing = getVisibility() == View.VISIBLE;

        return isShowing;
    }

    private void hideLoading() {
        // Runs from the delivered message, so there is no pending message left to remove here.
        setVisibility(View.GONE);
        if (loadingView != null) {
            loadingView.clearAnimation();
        }
    }

    public void clearLoading() {
        clearLoadingFast();
    }

    public void clearLoadingFast() {
        setVisibility(View.GONE);
        if (loadingView != null) {
            loadingView.clearAnimation();
        }
        if (mHandler != null) {
            mHandler.removeMessages(MSG_HIDE_LOADING);
        }
    }

    public void showLoading() {
        // Every step of showing sits inside this check, so once the handler is null after detach
        // the view stays as it is.
        if (mHandler != null) {
            // Removing the old message first restarts the timeout on each call. With the 10000
            // default, calls at 0 and 5000 ms hide the view at 15000 ms.
            mHandler.removeMessages(MSG_HIDE_LOADING);
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_LOADING,
                    showDuration);
            setVisibility(View.VISIBLE);
            if (loadingView != null) {
                loadingView.clearAnimation();
                startPlayAnim();
            }
        }
    }

    private void startPlayAnim() {
        // The image's background must be an AnimationDrawable or this cast throws. A null
        // background skips the start.
        AnimationDrawable anim = (AnimationDrawable) loadingView.getBackground();
        if (anim != null) {
            anim.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.i("super_hw", "SkyLoadingView onDetachedFromWindow");
        super.onDetachedFromWindow();
        if (mHandler != null)
            mHandler.removeMessages(MSG_HIDE_LOADING);
        // With the handler gone, later showLoading calls do nothing and clearLoadingFast skips its
        // message removal.
        mHandler = null;
    }
}
