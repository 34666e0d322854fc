/*
 * Inflates layout_camera_portrait_title into this RelativeLayout. Clicks on its back, setting and
 * share icons all go to one onClick, which picks the matching OnTitleClickListener method by view
 * id. The title can be set from a string resource or a plain string.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennetra.picamera.R;

/**
 * Title bar of a camera's portrait player page: back, title, share and settings icons.
 */
public class CameraPortraitTitleLayout extends RelativeLayout implements View.OnClickListener {

    public interface OnTitleClickListener {
        void onBackClick();

        void onSettingClick();

        void onShareClick();
    }

    private TextView titleView;
    private OnTitleClickListener listener;

    public CameraPortraitTitleLayout(Context context) {
        this(context, null);
    }

    public CameraPortraitTitleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraPortraitTitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Because attachToRoot is true, the inflated views become direct children of this layout.
        LayoutInflater.from(context).inflate(R.layout.layout_camera_portrait_title, this, true);
        titleView = findViewById(R.id.view_title_layout_title);
        findViewById(R.id.view_title_layout_back_icon).setOnClickListener(this);
        findViewById(R.id.view_title_layout_setting_icon).setOnClickListener(this);
        findViewById(R.id.view_title_layout_share_icon).setOnClickListener(this);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * This overload takes an OnTitleClickListener, so it does not replace
     * View.setOnClickListener(View.OnClickListener), and clicks on the bar itself are not handled
     * here.
     */
    public void setOnClickListener(OnTitleClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before a listener is set are dropped.
        if (listener == null) {
            return;
        }
        // Only these three ids are registered in the constructor; any other id matches no branch
        // and nothing is called.
        int id = v.getId();
        if (id == R.id.view_title_layout_back_icon) {
            listener.onBackClick();
        } else if (id == R.id.view_title_layout_setting_icon) {
            listener.onSettingClick();
        } else if (id == R.id.view_title_layout_share_icon) {
            listener.onShareClick();
        }
    }
}
