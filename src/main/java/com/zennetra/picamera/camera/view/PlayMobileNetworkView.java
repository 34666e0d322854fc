package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennetra.picamera.R;

/**
 * Tip that the video plays over mobile data. The user can close it; once closed it stays closed.
 */
public class PlayMobileNetworkView extends LinearLayout {

    private boolean userClosed = false;

    public PlayMobileNetworkView(Context context) {
        this(context, null);
    }

    public PlayMobileNetworkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xB0000000);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        TextView tipView = new TextView(context);
        tipView.setTextColor(0xFFFFFFFF);
        tipView.setPadding(padding, padding, padding, padding);
        tipView.setText(R.string.play_on_mobile_network);
        addView(tipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TextView closeView = new TextView(context);
        closeView.setTextColor(0xFFFFFFFF);
        closeView.setPadding(padding, padding, padding, padding);
        closeView.setText(R.string.know_it);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                userClosed = true;
                setVisibility(INVISIBLE);
            }
        });
        addView(closeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public boolean isUserClosed() {
        return userClosed;
    }
}
