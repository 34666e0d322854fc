/*
 * Inflates the title bar into itself, keeps the title and down arrow, and routes six click targets
 * through one onClick. It holds only one of the two listener kinds at a time, because setting one
 * clears the other. With a TitleClickListener every tap goes to it; otherwise back is handled here
 * and the remaining taps go to the TitleActionListener, if one is set.
 */
package com.zennetra.picamera.nvr.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennetra.picamera.R;

/**
 * Title bar of the NVR portrait pages. The live page listens with a TitleActionListener (share,
 * menu, settings, channel toggle; back leaves the page), the playback page with a
 * TitleClickListener (back, title, down arrow, right icon).
 */
public class NVRPortraitTitleLayout extends RelativeLayout implements View.OnClickListener {

    public interface TitleActionListener {
        void onShareClick();

        void onMenuClick();

        void onSettingsClick();

        void onToggleClick();
    }

    public interface TitleClickListener {
        void onBackClick();

        void onTitleClick();

        void onDownArrowClick();

        void onRightClick();
    }

    private TextView titleView;
    private View downArrowView;
    private TitleActionListener actionListener;
    private TitleClickListener clickListener;

    public NVRPortraitTitleLayout(Context context) {
        this(context, null);
    }

    public NVRPortraitTitleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NVRPortraitTitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The third argument true attaches the inflated views to this layout, so the lookups below
        // find them among its children.
        LayoutInflater.from(context).inflate(R.layout.layout_nvr_portrait_title, this, true);
        titleView = findViewById(R.id.view_title_layout_title);
        downArrowView = findViewById(R.id.view_title_layout_down_arrow);
        titleView.setOnClickListener(this);
        downArrowView.setOnClickListener(this);
        findViewById(R.id.view_title_layout_back_icon).setOnClickListener(this);
        findViewById(R.id.view_title_layout_setting_icon).setOnClickListener(this);
        findViewById(R.id.view_title_layout_share_icon).setOnClickListener(this);
        findViewById(R.id.view_title_layout_menu_icon).setOnClickListener(this);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setDownArrowViewVisible(int visibility) {
        downArrowView.setVisibility(visibility);
    }

    /**
     * Overloads View.setOnClickListener rather than overriding it; clearing the other field keeps
     * the two modes exclusive.
     */
    public void setOnClickListener(TitleActionListener listener) {
        actionListener = listener;
        clickListener = null;
    }

    public void setOnClickListener(TitleClickListener listener) {
        clickListener = listener;
        actionListener = null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The playback mode takes precedence and returns here, so back never reaches onBackPressed
        // in this mode.
        if (clickListener != null) {
            if (id == R.id.view_title_layout_back_icon) {
                clickListener.onBackClick();
            } else if (id == R.id.view_title_layout_title) {
                clickListener.onTitleClick();
            } else if (id == R.id.view_title_layout_down_arrow) {
                clickListener.onDownArrowClick();
            } else {
                // Catch-all branch: the settings, share and menu icons all arrive here.
                clickListener.onRightClick();
            }
            return;
        }
        if (id == R.id.view_title_layout_back_icon) {
            // Back works even with no listener set; a context that is not an Activity, such as a
            // wrapper, makes the tap do nothing.
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).onBackPressed();
            }
            return;
        }
        // With neither listener set, the remaining icons do nothing.
        if (actionListener == null) {
            return;
        }
        if (id == R.id.view_title_layout_share_icon) {
            actionListener.onShareClick();
        } else if (id == R.id.view_title_layout_menu_icon) {
            actionListener.onMenuClick();
        } else if (id == R.id.view_title_layout_setting_icon) {
            actionListener.onSettingsClick();
        } else if (id == R.id.view_title_layout_title || id == R.id.view_title_layout_down_arrow) {
            actionListener.onToggleClick();
        }
    }
}
